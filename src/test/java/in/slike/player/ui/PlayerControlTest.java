/*
 * Tests the PlayerControl overlay against FakeSlPlayer proxies that log calls and return set
 * answers. setUp hosts an 800 by 450 PlayerControl in a plain Activity, creates a player that
 * reports type 6, and caches a parsed VOD stream in ConfigLoader. setControl can then find that
 * stream from a MediaConfig carrying only its id. Tests drive the overlay through setControl,
 * hand-built Status and AdsStatus objects, and clicks, then check visibility, texts, drawable
 * resource ids and the fake's logged calls. setControl must come before the status, ad and click
 * steps in every test.
 */
package in.slike.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import in.slike.player.v3.SLControlListener;
import in.slike.player.v3.tracksetting.PlaybackQualityAdapter;
import in.slike.player.v3.tracksetting.PlaybackSpeedAdapter;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The control overlay on a (recording) player of type 6. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlTest {
    private Activity activity;
    private PlayerControl control;
    private FakeSlPlayer fake;
    private MediaConfig config;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        control = new PlayerControl(activity);
        // Fixed layout params give the control a size inside the activity.
        activity.setContentView(control, new FrameLayout.LayoutParams(800, 450));
        // The fake answers getPlayerType with 6, which is the type that gets the VOD layout.
        fake = new FakeSlPlayer(6);
        // The name holds <b> markup and a duration of 65; the title later reads "A clip" and the
        // time "01:05".
        config = stream("{\"id\":\"vod1\",\"name\":\"A <b>clip</b>\",\"duration\":65,\"streams\":[{\"type\":1,\"url\":\"https://cdn/a.m3u8\"}]}");
    }

    private MediaConfig stream(String json) throws Exception {
        // The stream goes into the shared ConfigLoader cache under its parsed id, and the
        // MediaConfig carries only that id for setControl to resolve.
        Stream s = Stream.parseStream(null, null, new JSONObject(json), 0, null);
        ConfigLoader.get().cacheStream(s);
        MediaConfig cfg = new MediaConfig();
        cfg.setSlikeID(s.getId());
        return cfg;
    }

    /**
     * The return type is inferred at each call, so a caller assigns the view without a cast.
     */
    private <T extends View> T view(int id) {
        return control.findViewById(id);
    }

    /**
     * Duration 65000 matches the stream's 65, giving "00:00 / 01:05" and a seek bar maximum of
     * 65000.
     */
    private static Status status(int state) {
        Status s = new Status();
        s.currentState = state;
        s.duration = 65000;
        return s;
    }

    /**
     * The shadow reports the resource id the drawable was loaded from, so icons compare against
     * R.drawable constants.
     */
    private int drawableOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void setControlAddsTheVodLayoutOnlyForAPlayerOfType6() throws Exception {
        // Hiding share before setControl still leaves it GONE afterwards.
        control.hideShareButton();
        control.setControl(config, fake.player);
        // One child means the VOD layout was added to the container.
        assertEquals(1, ((FrameLayout) view(R.id.controlContainer)).getChildCount());
        assertEquals(View.INVISIBLE, view(R.id.tv_media_title).getVisibility());
        assertEquals("A clip", ((TextView) view(R.id.tv_media_title)).getText().toString());
        assertEquals(View.GONE, view(R.id.share).getVisibility());
        control.showTitle();
        assertEquals(View.VISIBLE, view(R.id.tv_media_title).getVisibility());

        PlayerControl other = new PlayerControl(activity);
        // A type 3 player gets no layout, and showControl(false) leaves the controls hidden.
        other.setControl(config, new FakeSlPlayer(3).player);
        assertEquals(0, ((FrameLayout) other.findViewById(R.id.controlContainer)).getChildCount());
        other.showControl(false);
        assertFalse(other.isControlShowing());

        // An unknown stream gives no layout either.
        PlayerControl unknown = new PlayerControl(activity);
        // "nothere" was never cached, so the control finds no stream and adds nothing.
        MediaConfig missing = new MediaConfig();
        missing.setSlikeID("nothere");
        unknown.setControl(missing, fake.player);
        assertEquals(0, ((FrameLayout) unknown.findViewById(R.id.controlContainer)).getChildCount());
    }

    @Test
    public void liveStreamWithASecondaryGetsTheDvrButton() throws Exception {
        // isLive 1 together with a url2 gives "LIVE" as the time text and a visible DVR button.
        MediaConfig live = stream("{\"id\":\"live1\",\"isLive\":1,\"streams\":[{\"type\":1,\"url\":\"https://cdn/l.m3u8\",\"url2\":\"https://cdn/dvr.m3u8\"}]}");
        control.setControl(live, fake.player);
        assertEquals("LIVE", ((TextView) view(R.id.tv_video_time)).getText().toString());
        TextView dvr = view(R.id.dvrButton);
        assertEquals(View.VISIBLE, dvr.getVisibility());
        assertEquals("Go to DVR", dvr.getText().toString());
        // switchToSecondary has no entry in answers, so the fake logs it; the label then flips to
        // "Go live".
        dvr.performClick();
        assertTrue(fake.calls.contains("switchToSecondary"));
        assertEquals("Go live", dvr.getText().toString());
    }

    @Test
    public void statusSetsTimeAndPlayPauseReplayIcons() {
        control.setControl(config, fake.player);
        // State 5 shows the pause icon, 7 the play icon with controls showing, 12 replay, and 18
        // the fullscreen-exit icon.
        control.onStatus(status(5));
        assertEquals("00:00 / 01:05", ((TextView) view(R.id.tv_video_time)).getText().toString());
        assertEquals(65000, ((SeekBar) view(R.id.mediacontroller_progress)).getMax());
        assertEquals(R.drawable.ic_slike_player_pause, drawableOf(R.id.play));
        control.onStatus(status(7));
        assertEquals(R.drawable.ic_slike_player_play, drawableOf(R.id.play));
        assertTrue(control.isControlShowing());
        control.onStatus(status(12));
        assertEquals(R.drawable.ic_slike_player_replay, drawableOf(R.id.play));
        control.onStatus(status(18));
        assertEquals(R.drawable.ic_fullscreen_exit, drawableOf(R.id.fullscreen));
    }

    @Test
    public void adStatusesShowTheResumeTextAndBlockTheControls() {
        control.setControl(config, fake.player);
        AdsStatus ad = new AdsStatus();
        // Ad type 1 in state 45 with adResumeTime 5000 gives the text "Ad in 5 ", trailing space
        // included, and hides the controls.
        ad.adType = 1;
        ad.currentState = 45;
        ad.adResumeTime = 5000;
        control.onAdStatus(ad);
        assertEquals("Ad in 5 ", ((TextView) view(R.id.textViewAdResume)).getText().toString());
        assertFalse(control.isControlShowing());

        // In state 53, showControl(true) still leaves the controls hidden; state 54 with ad type 4
        // lets them show again.
        ad.currentState = 53;
        control.onAdStatus(ad);
        control.showControl(true);
        assertFalse(control.isControlShowing());
        ad.currentState = 54;
        ad.adType = 4;
        control.onAdStatus(ad);
        control.showControl(true);
        assertTrue(control.isControlShowing());
    }

    @Test
    public void clicksReachThePlayerAndTheHostListener() {
        // A one-element array lets the test change what onNextClick returns between clicks.
        boolean[] consume = {true};
        control.setControl(config, fake.player, new SLControlListener() {
            @Override
            public boolean onNextClick(int id) {
                return consume[0];
            }
        });
        // The control asks the player's state on a play tap: 5 leads to pause and 12 to restart,
        // so each answer is set before its click.
        fake.answers.put("getState", 5);
        view(R.id.play).performClick();
        assertTrue(fake.calls.contains("pause"));
        fake.answers.put("getState", 12);
        view(R.id.play).performClick();
        assertTrue(fake.calls.contains("restart"));
        view(R.id.fullscreen).performClick();
        view(R.id.share).performClick();
        assertTrue(fake.calls.contains("showFullscreen"));
        assertTrue(fake.calls.contains("share"));

        control.showNextButton();
        // While onNextClick returns true, the next button stays visible; once it returns false,
        // the click hides it.
        view(R.id.next).performClick();
        assertEquals(View.VISIBLE, view(R.id.next).getVisibility());
        consume[0] = false;
        view(R.id.next).performClick();
        assertEquals(View.GONE, view(R.id.next).getVisibility());

        // Shown with auto-hide, the controls go after the configured timeout.
        fake.answers.put("getState", 5);
        // getState is back at 5, and idling past the configured control timeout plus 100 ms lets
        // the auto-hide run.
        control.showControl(true);
        assertTrue(control.isControlShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConfigLoader.get().getPlayerConfig().getControlTimeout() + 100));
        assertFalse(control.isControlShowing());
    }

    @Test
    public void liveSlateCountsDownToTheEvent() throws Exception {
        // The event starts 3725 seconds from now, which is 1 h 2 min 5 s, so hours read "01",
        // minutes "02", and seconds fall from 05 toward 00 as the test runs.
        long start = System.currentTimeMillis() / 1000 + 3725;
        MediaConfig live = stream("{\"id\":\"live2\",\"isLive\":1,\"streams\":[{\"type\":1,\"url\":\"https://cdn/l.m3u8\"}]}");
        ConfigLoader.get().getStream("live2").setLiveStatusMDO(new in.slike.player.v3core.livehandling.LiveStatusMDO(-1, start));
        control.setControl(live, fake.player);
        // State 48 shows the slate, and the 10 ms idle lets the posted countdown update fill in
        // the digits.
        control.onStatus(status(48));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, view(R.id.liveSlateView).getVisibility());
        assertEquals("01", ((TextView) view(R.id.hours)).getText().toString());
        assertEquals("02", ((TextView) view(R.id.minutes)).getText().toString());
        String sec = ((TextView) view(R.id.seconds)).getText().toString();
        assertTrue(sec, sec.matches("0[0-5]"));
        // State 49 hides the slate again.
        control.onStatus(status(49));
        assertEquals(View.GONE, view(R.id.liveSlateView).getVisibility());
    }

    @Test
    public void settingsPopupListsTheOfferedSettingsAndOpensOne() throws Exception {
        // Each adapter gets display labels, values, null, and a listener returning true.
        PlaybackQualityAdapter quality = new PlaybackQualityAdapter(new String[]{"Auto", "Low"}, new String[]{"auto", "low"}, null, v -> true);
        PlaybackSpeedAdapter speed = new PlaybackSpeedAdapter(new String[]{"1.0", "2.0"}, new String[]{"1.0", "2.0"}, null, v -> true);
        // The control gets its settings adapters from the player, so the fake must answer both
        // before setControl.
        fake.answers.put("getPlaybackQualityAdapter", quality);
        fake.answers.put("getPlaybackSpeedAdapter", speed);
        control.setControl(config, fake.player);
        // Status 42 is delivered before the settings tap.
        control.onStatus(status(42));
        view(R.id.imgSetting).performClick();

        // The popup is held in a private field, read here by reflection to reach its content view.
        java.lang.reflect.Field f = PlayerControl.class.getDeclaredField("settingWindow");
        f.setAccessible(true);
        android.widget.PopupWindow window = (android.widget.PopupWindow) f.get(control);
        assertTrue(window.isShowing());
        androidx.recyclerview.widget.RecyclerView rows = window.getContentView().findViewById(R.id.rv_setting);
        assertTrue(rows.getAdapter() instanceof SettingsAdapter);
        assertEquals(2, rows.getAdapter().getItemCount());

        // Row 1 is quality (speed comes first for VOD); a tap shows the quality list.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        // With AT_MOST 600 in each direction, the measure and layout bind both rows so row 1 can
        // be tapped.
        rows.layout(0, 0, 600, 600);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap swaps the list's adapter for the quality adapter itself and sets the heading to
        // "Quality".
        assertTrue(rows.getAdapter() == quality);
        assertEquals("Quality", ((TextView) window.getContentView().findViewById(R.id.tv_heading_sub_setting)).getText().toString());
    }
}
