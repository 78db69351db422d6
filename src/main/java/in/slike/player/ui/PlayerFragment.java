/*
 * Hosts a small video player UI inside a fragment and connects its buttons, surface and seek bar
 * to the shared SlikePlayer3 service. The static getPlayer factories pack the media list, start
 * index, layout id and kill-parent flag into the argument bundle. onCreateView reads them back,
 * binds whatever views the layout has, builds a RenderingObjects from the surface and aspect
 * frame, and starts playback through setData. The fragment registers as the service's status
 * listener in onResume and unregisters in onPause, so onStatus updates the controls only while the
 * fragment is resumed. Prev/next clicks go to an optional IVideoChange listener and fall back to
 * the service's own playlist navigation.
 */
package in.slike.player.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.MediaStatusDefaults;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.ui.AspectRatioFrameLayout;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;

/**
 * Serves as the click listener for every control it binds and as the status sink handed to
 * SlikePlayer3.playMedia.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, IMediaStatus {
    private AspectRatioFrameLayout aspectRatioFrameLayout;
    private ImageView imageView;
    private SurfaceView surfaceView;
    private View controlView;
    private ProgressBar progressBar;
    private ImageButton btnPlay, btnPause, btnNext, btnPrev, btnPIP;
    private SeekBar seekBar;
    private FrameLayout mainLayout;
    private TextView title;
    private RenderingObjects renderingObjects;
    private View mControlsView;
    /**
     * Set through showButton; when true, the play button restarts the list instead of resuming
     * playback.
     */
    private boolean listEnded = false;
    private IVideoChange videoChange;
    /**
     * Records which navigation button is greyed out: -1 for none, 1 for previous, 2 for next.
     * onCreateView reapplies it, so a state set before the views exist takes effect once they are
     * inflated.
     */
    private int DISABLE = -1;
    /**
     * Keys for the argument bundle that getPlayer writes and onCreateView reads.
     */
    private static String KEY_BUNDLE_KILL_PARENT = "killparent", KEY_BUNDLE_DATA = "data", KEY_BUNDLE_LAYOUT = "layout", KEY_BUNDLE_POSITION = "position";

    /**
     * Decides whether killSelf removes only this fragment or finishes the whole host activity;
     * read from the arguments in onCreateView.
     */
    private boolean killParent = false;

    /**
     * Multiplies before dividing so integer division keeps precision. For example, duration 90000
     * and percent 25 give 22500, in the same unit as duration.
     */
    private long getPositionByPercent(long duration, int percent) {
        return (duration * percent) / 100;
    }

    /**
     * Reached when the bundled data cannot be played: shows a short toast, then removes the
     * fragment or finishes the activity. Any exception from the remove transaction is swallowed.
     * Nothing happens after the toast if there is no activity.
     */
    private void killSelf() {
        Toast.makeText(getContext(), R.string.slk_something_went_wrong, Toast.LENGTH_SHORT).show();
        if (getActivity() == null) return;
        if (!killParent) {
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            } catch (Exception e) {
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * A single config is wrapped in a one-element array. A null config stays null, so no data key
     * is written and onCreateView does not start playback.
     */
    public static PlayerFragment getPlayer(FragmentManager fm, final int container, int layout, boolean killParent, MediaConfig mediaConfig) {
        return getPlayer(fm, container, layout, killParent, mediaConfig == null ? null : new MediaConfig[]{mediaConfig});
    }

    /**
     * Public playlist entry point; playback starts at index 0.
     */
    public static PlayerFragment getPlayer(FragmentManager fm, final int container, int layout, boolean killParent, MediaConfig[] data) {
        return getPlayer(fm, container, layout, killParent, data, 0);
    }

    /**
     * Adds the fragment under its class name only when a manager and a positive container id are
     * given; otherwise the caller must attach the returned instance. A layout of 0 or less is left
     * out, so onCreateView falls back to mini_frag.
     */
    private static PlayerFragment getPlayer(FragmentManager fm, final int container, int layout, boolean killParent, MediaConfig[] data, int index) {
        Bundle bundle = new Bundle();
        PlayerFragment playerFragment = new PlayerFragment();
        if (data != null)
            bundle.putSerializable(KEY_BUNDLE_DATA, data);
        bundle.putBoolean(KEY_BUNDLE_KILL_PARENT, killParent);
        bundle.putInt(KEY_BUNDLE_POSITION, index);
        if (layout > 0)
            bundle.putInt(KEY_BUNDLE_LAYOUT, layout);
        playerFragment.setArguments(bundle);
        if (fm != null && container > 0)
            fm.beginTransaction().add(container, playerFragment, PlayerFragment.class.getName()).commit();
        return playerFragment;
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one. While it is set, it
     * receives prev/next clicks instead of the service.
     */
    public void addListener(@NonNull IVideoChange videoChange) {
        this.videoChange = videoChange;
    }

    /**
     * Every button is null-checked, so before onCreateView this call only records the state for
     * later.
     */
    public void clearDisable() {
        DISABLE = -1;
        if (btnPrev != null) {
            btnPrev.setEnabled(true);
            btnPrev.setAlpha(1.0f);
        }
        if (btnNext != null) {
            btnNext.setEnabled(true);
            btnNext.setAlpha(1.0f);
        }
    }

    public AspectRatioFrameLayout getAspectRatioFrameLayout() {
        return aspectRatioFrameLayout;
    }

    /**
     * Tells the player service to place its child content in R.id.container through this
     * fragment's child manager.
     */
    @Override
    public Pair<Integer, FragmentManager> onContainerRequired() {
        return Pair.create(R.id.container, getChildFragmentManager());
    }

    public SurfaceView getContentView() {
        return surfaceView;
    }


    public View getControlsView() {
        return mControlsView;
    }

    public FrameLayout getMainLayout() {
        return mainLayout;
    }

    public SlikePlayer3 getPlayerService() {
        return SlikePlayer3.getPlayerService();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int id = R.layout.mini_frag;

        if (bundle != null)
            id = bundle.getInt(KEY_BUNDLE_LAYOUT, R.layout.mini_frag);
        View v = inflater.inflate(id, container, false);

        btnPlay = v.findViewById(R.id.btn_play);
        btnPause = v.findViewById(R.id.btn_pause);
        btnPrev = v.findViewById(R.id.btn_prev);
        btnNext = v.findViewById(R.id.btn_next);
        btnPIP = v.findViewById(R.id.btn_pip);
        title = v.findViewById(R.id.title);

        // Reapplies a disable state recorded before the buttons were bound.
        if (DISABLE == 1)
            setPrevDisable();
        else if (DISABLE == 2)
            setNextDisable();
        else
            clearDisable();

        progressBar = v.findViewById(R.id.progress);
        imageView = v.findViewById(R.id.imageView);
        surfaceView = v.findViewById(R.id.surfaceView);
        aspectRatioFrameLayout = v.findViewById(R.id.vid_container);
        mainLayout = v.findViewById(R.id.mainPanel);
        mControlsView = v.findViewById(R.id.controls);

        // A layout may omit any control, so each view is null-checked before a listener is
        // attached.
        if (btnPlay != null)
            btnPlay.setOnClickListener(this);
        if (btnPause != null)
            btnPause.setOnClickListener(this);
        if (btnPrev != null)
            btnPrev.setOnClickListener(this);
        if (btnNext != null)
            btnNext.setOnClickListener(this);
        if (btnPIP != null)
            btnPIP.setOnClickListener(this);
        if (surfaceView != null)
            surfaceView.setOnClickListener(this);

        // Built even when the layout lacks a surface or frame. It is handed to the service from
        // setData, onResume and onPlayerReady.
        renderingObjects = new RenderingObjects(surfaceView, null, aspectRatioFrameLayout);
        seekBar = v.findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Seeks only when the user releases the thumb, scaling the 0–100 progress by the
                // last known duration. Any failure is ignored and playback stays where it was.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        if (SlikePlayer3.getPlayerService() != null) {
                            CorePlayer corePlayer = SlikePlayer3.getPlayerService().getCurrentPlayer();
                            if (corePlayer != null && corePlayer.getLastStatus() != null)
                                corePlayer.seekTo(getPositionByPercent(corePlayer.getLastStatus().duration, seekBar.getProgress()));
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        // Read before setData, so a failure inside setData already knows whether killSelf should
        // finish the activity.
        killParent = bundle != null && bundle.getBoolean(KEY_BUNDLE_KILL_PARENT, false);


        // Starts playback at once from the bundled list and index. A failed cast, an out-of-range
        // index or any exception in setData ends in killSelf.
        if (bundle != null && bundle.containsKey(KEY_BUNDLE_DATA))
            try {
                setData((MediaConfig[]) bundle.getSerializable(KEY_BUNDLE_DATA), bundle.getInt(KEY_BUNDLE_POSITION, 0));
            } catch (Exception e) {
                killSelf();
            }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops status callbacks while the fragment is paused; onResume registers it again.
        if (SlikePlayer3.getPlayerService() != null)
            SlikePlayer3.getPlayerService().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SlikePlayer3.getPlayerService() != null) {
            // Each resume registers the listener again and points the service back at this
            // fragment's surface, so rendering returns here after FullscreenPlayerActivity or
            // another screen.
            SlikePlayer3.getPlayerService().addListener(this);
            SlikePlayer3.getPlayerService().setRenderingObject(renderingObjects);
        }
    }


    /**
     * Disables next at alpha 0.3 and restores previous. The two disable methods undo each other,
     * so at most one navigation button is off at a time.
     */
    public void setNextDisable() {
        DISABLE = 2;
        if (btnNext != null) {
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.3f);
        }

        if (btnPrev != null) {
            btnPrev.setEnabled(true);
            btnPrev.setAlpha(1.0f);
        }
    }

    public void setPrevDisable() {
        DISABLE = 1;

        if (btnPrev != null) {
            btnPrev.setEnabled(false);
            btnPrev.setAlpha(0.3f);
        }

        if (btnNext != null) {
            btnNext.setEnabled(true);
            btnNext.setAlpha(1.0f);
        }
    }

    /**
     * Switches the play icon between replay and play and stores the choice in listEnded, which
     * changes what a play click does.
     */
    public void showButton(boolean showPlayAgain) {
        this.listEnded = showPlayAgain;
        if (btnPlay != null) {
            if (showPlayAgain)
                btnPlay.setImageResource(R.drawable.ic_slike_player_replay);
            else
                btnPlay.setImageResource(R.drawable.exo_controls_play);
        }
    }

    private void launchFullScreen() {

        Intent intent = new Intent(getActivity(), FullscreenPlayerActivity.class);
        // CLEAR_TOP brings an existing FullscreenPlayerActivity in the task to the top and closes
        // anything above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 999);
    }

    /**
     * Dispatches by view id. After showButton(true), play restarts the list and resets the icon;
     * otherwise it resumes. The PIP button acts only when hosted in FullscreenPlayerActivity. A
     * surface tap opens fullscreen only when a player service exists.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_play) {
            if (SlikePlayer3.getPlayerService() != null)
                if (listEnded) {
                    SlikePlayer3.getPlayerService().restart();
                    showButton(false);
                } else
                    SlikePlayer3.getPlayerService().play();
        } else if (v.getId() == R.id.btn_pause) {
            if (SlikePlayer3.getPlayerService() != null)
                SlikePlayer3.getPlayerService().pause();
        } else if (v.getId() == R.id.btn_prev) {
            // Passes -1 or +1 so a host can manage its own list; the service playlist is used only
            // when no listener is set.
            if (videoChange != null)
                videoChange.onVideoChange(-1);
            else if (SlikePlayer3.getPlayerService() != null)
                SlikePlayer3.getPlayerService().playPrevious();
        } else if (v.getId() == R.id.btn_next) {
            if (videoChange != null)
                videoChange.onVideoChange(+1);
            else if (SlikePlayer3.getPlayerService() != null)
                SlikePlayer3.getPlayerService().playNext();
        } else if (v.getId() == R.id.btn_pip) {
            if (getActivity() instanceof FullscreenPlayerActivity)
                ((FullscreenPlayerActivity) getActivity()).minimize();
        } else if (v.getId() == R.id.surfaceView) {
            if (SlikePlayer3.getPlayerService() != null)
                launchFullScreen();
        }
    }

    /**
     * Code -10 is ignored entirely, including the seek bar update. Code 8 shows the spinner and
     * hides both buttons. Code 17 removes this fragment. Code 4 only updates the seek bar. Every
     * other code hides the spinner and shows pause for code 5, or play for the rest.
     */
    @Override
    public void onStatus(int code, Status status) {
        if (code == -10) return;
        switch (code) {
            case 4:
                break;
            case 8:
                if (progressBar != null && progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                if (btnPlay != null && btnPlay.getVisibility() == View.VISIBLE)
                    btnPlay.setVisibility(View.GONE);
                if (btnPause != null && btnPause.getVisibility() == View.VISIBLE)
                    btnPause.setVisibility(View.GONE);
                break;
            case 17:
                // The removal is committed only while the fragment still has an activity.
                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                break;
            default:
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (code == 5) {
                    if (btnPlay != null && btnPlay.getVisibility() == View.VISIBLE)
                        btnPlay.setVisibility(View.GONE);
                    if (btnPause != null && btnPause.getVisibility() == View.GONE)
                        btnPause.setVisibility(View.VISIBLE);
                } else {
                    if (btnPlay != null && btnPlay.getVisibility() == View.GONE)
                        btnPlay.setVisibility(View.VISIBLE);
                    if (btnPause != null && btnPause.getVisibility() == View.VISIBLE)
                        btnPause.setVisibility(View.GONE);
                }
                break;
        }

        // The bar works in percent: a max that differs from the duration is reset to 100, and then
        // playedPerc is written. On API 24 and above the change is animated.
        if (seekBar != null && status != null) {

            if (seekBar.getMax() != status.duration)
                seekBar.setMax(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBar.setProgress(status.playedPerc, true);
            } else {
                seekBar.setProgress(status.playedPerc);
            }
        }
    }

    @Override
    public void onError(SAException e) {
    }

    /**
     * Resets the play icon and shows the selected entry's stream name in the title; setSelected
     * lets a marquee title scroll. The whole list then goes to SlikePlayer3, starting at index
     * with position 0. The index is cast to int, and an out-of-range value throws before playback
     * starts.
     */
    public void setData(MediaConfig[] mediaConfig, long index) {
        showButton(false);
        Stream data = ConfigLoader.get().getStream(mediaConfig[(int) index].getId());
        if (data != null && title != null) {
            title.setSelected(true);
            title.setText(data.getName());
        }
        SlikePlayer3.playMedia(renderingObjects, mediaConfig, new Pair<>((int) index, 0L), this);
    }

    /**
     * The ad, cue, mute, token, pending-intent, policy, message, prompt and recommendation
     * callbacks forward to MediaStatusDefaults; volume and video-size changes are ignored.
     */
    @Override
    public void onAdStatus(AdsStatus adsStatus) {
        MediaStatusDefaults.onAdStatus(this, adsStatus);
    }

    @Override
    public AdObject onAdFor(MediaConfig mediaConfig, int i, long l) {
        return MediaStatusDefaults.onAdFor(this, mediaConfig, i, l);
    }

    @Override
    public void onCues(Object o) {
        MediaStatusDefaults.onCues(this, o);
    }

    @Override
    public void onMute(boolean b) {
        MediaStatusDefaults.onMute(this, b);
    }

    @Override
    public void onVolumeChanged(float v) {

    }

    @Override
    public void onVideoSizeChanged(int i, int i1, int i2, float v) {

    }

    @Override
    public Pair getAuthToken(MediaConfig mediaConfig) {
        return MediaStatusDefaults.getAuthToken(this, mediaConfig);
    }

    @Override
    public PendingIntent onPendingIntent(MediaConfig mediaConfig) {
        return MediaStatusDefaults.onPendingIntent(this, mediaConfig);
    }

    @Override
    public PolicyConfig onPolicyConfig(MediaConfig mediaConfig) {
        return MediaStatusDefaults.onPolicyConfig(this, mediaConfig);
    }

    @Override
    public String getMsgForID(int i) {
        return MediaStatusDefaults.getMsgForID(this, i);
    }

    /**
     * When the service reports ready, the surface is attached again so rendering targets this
     * fragment.
     */
    @Override
    public void onPlayerReady(boolean b) {
        if (b && SlikePlayer3.getPlayerService() != null) {
            SlikePlayer3.getPlayerService().setRenderingObject(renderingObjects);
        }
    }

    /**
     * Lets a host take over prev/next handling; it receives -1 for previous and +1 for next.
     */
    public interface IVideoChange {
        void onVideoChange(int direction);
    }

    @Override
    public void onPromptScreenShow() {
        MediaStatusDefaults.onPromptScreenShow(this);
    }

    @Override
    public void recommendData(ArrayList arrayList) {
        MediaStatusDefaults.recommendData(this, arrayList);
    }
}
