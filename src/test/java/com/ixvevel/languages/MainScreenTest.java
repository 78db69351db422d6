/*
 * Exercises LanguageMainActvity under Robolectric with a paused main looper. It covers the
 * language list and per-session preference bookkeeping on start, storing a chosen language, state
 * restore, and permission requests with foreground tracking. It also covers the two-step exit,
 * back handling through the current fragment, the rebroadcast of one activity result, and share
 * links. Preferences are read through PreferenceHelper. start() builds the activity through setup
 * and then drains the looper, so work posted during start has run before any assertion.
 */
package com.ixvevel.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevel.languages.activity.LanguageMainActvity;
import com.ixvevel.np.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jh.AppConfig;
import jh.PermissionManager;
import jh.SessionManager;
import languagelist.LanguageListFragment;
import permissions.PermissionHelper;
import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return PreferenceHelper.getPreferences(context);
    }

    /**
     * setup runs create, start and resume, and idling afterwards runs anything those callbacks
     * posted.
     */
    private LanguageMainActvity start() {
        LanguageMainActvity activity = Robolectric.buildActivity(LanguageMainActvity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstScreenListsLanguagesAndCountsTheSession() {
        // Seeds the current brief so the start can be seen moving it to PREVIOUS_SESSION_BRIEFS
        // and leaving the current one empty.
        prefs().edit().putString("CURRENT_SESSION_BRIEF", "x").apply();
        LanguageMainActvity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentView).getVisibility());
        assertTrue(activity.getCurrentFragment() instanceof LanguageListFragment);
        ListView list = activity.findViewById(R.id.languageList);
        assertEquals(9, list.getCount());
        assertEquals(1, prefs().getInt("flashCardAlertSessionnew", 0));
        // The default of -9 shows the key was really written, as 0, and not simply missing.
        assertEquals(0, prefs().getInt("ad_disable_sessions", -9));
        assertEquals("x", prefs().getString("PREVIOUS_SESSION_BRIEFS", null));
        assertEquals("", prefs().getString("CURRENT_SESSION_BRIEF", null));
    }

    @Test
    public void adDisableSessionsStopAtTheCapUnlessItIsNegative() {
        // With one session counted and a cap of 0, the count stays at 1. With a cap of -1 the next
        // start raises it to 2, so a negative cap does not stop the count.
        prefs().edit().putInt("ad_disable_sessions", 1).putInt("ad_disable_max_count", 0).apply();
        start();
        assertEquals(1, prefs().getInt("ad_disable_sessions", -9));

        prefs().edit().putInt("ad_disable_max_count", -1).apply();
        start();
        assertEquals(2, prefs().getInt("ad_disable_sessions", -9));
    }

    @Test
    public void choosingALanguageStoresItsPublication() {
        LanguageMainActvity activity = start();
        ListView list = activity.findViewById(R.id.languageList);
        // Position 1 in the list maps to publication np_hi and language code hi.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertEquals("np_hi", PreferenceHelper.getPublicationId(context));
        assertEquals("hi", AppConfig.getInstance(context).languageCode);
        assertEquals(1, list.getCheckedItemPosition());
        // the choice is checked again on the next start
        ListView again = start().findViewById(R.id.languageList);
        assertEquals(1, again.getCheckedItemPosition());
    }

    @Test
    public void recreatedScreenKeepsOneListAndShowsIt() {
        // Saving state, tearing the activity down and building a new one from the bundle imitates
        // a recreation. Finding one fragment afterwards shows that the restored fragment is not
        // added twice.
        ActivityController<LanguageMainActvity> controller = Robolectric.buildActivity(LanguageMainActvity.class).setup();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        LanguageMainActvity activity = Robolectric.buildActivity(LanguageMainActvity.class).setup(saved).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentView).getVisibility());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void startAsksForMissingPermissionsAndTheForegroundFollowsPauseAndResume() {
        PermissionInfo notifications = new PermissionInfo();   // as the platform defines it; Robolectric has no platform permissions
        notifications.name = android.Manifest.permission.POST_NOTIFICATIONS;
        notifications.packageName = "android";
        notifications.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(context.getPackageManager()).addPermissionInfo(notifications);
        PermissionManager.getInstance(context).setActive(true);   // as in a fresh process; an earlier test's exit turned it off
        ActivityController<LanguageMainActvity> controller = Robolectric.buildActivity(LanguageMainActvity.class).setup();
        // Permissions are requested during setup without the test asking, so the last request is
        // read from the shadow activity.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.POST_NOTIFICATIONS));
        assertTrue(SessionManager.isForeground());
        controller.pause();
        assertFalse(SessionManager.isForeground());
        controller.resume();
        assertTrue(SessionManager.isForeground());
    }

    @Test
    public void permissionResultsAlsoReachThePermissionHelper() {
        LanguageMainActvity activity = start();
        String camera = android.Manifest.permission.CAMERA;
        // The request code 7 is arbitrary. The results are forwarded to the PermissionHelper
        // singleton, which marks CAMERA as denied and then clears that after a grant.
        activity.onRequestPermissionsResult(7, new String[]{camera},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(PermissionHelper.getInstance(context).isDenied(camera));
        activity.onRequestPermissionsResult(7, new String[]{camera},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertFalse(PermissionHelper.getInstance(context).isDenied(camera));
    }

    @Test
    public void exitNeedsASecondFinishWithinTwoSeconds() {
        LanguageMainActvity activity = start();
        activity.finish();
        // The first finish only shows the exit toast and leaves the activity running.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 2100 ms passes the two-second window, so the next finish counts as a first one again:
        // one toast, and the activity keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // A second finish inside the window really finishes.
        activity.finish();
        assertTrue(activity.isFinishing());
    }

    /** A content fragment that records the back calls it gets. */
    public static class RecordingFragment extends fragments.BaseFragment {
        /**
         * The value handleBackPress returns; true means the fragment consumed the back press.
         */
        boolean consume;
        /**
         * Counts onLeave calls, which the activity makes only when the fragment did not consume
         * back.
         */
        int leaves;

        @Override
        public boolean handleBackPress() {
            return consume;
        }

        @Override
        public void onLeave() {
            leaves++;
        }
    }

    @Test
    public void backAsksTheFragmentFirst() {
        LanguageMainActvity activity = start();
        RecordingFragment fragment = new RecordingFragment();
        // commitNow makes the fragment current synchronously, before the first back press.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentView, fragment).commitNow();

        fragment.consume = true;
        activity.onBackPressed();
        assertEquals(0, fragment.leaves);

        fragment.consume = false;
        activity.onBackPressed();
        assertEquals(1, fragment.leaves);
    }

    @Test
    public void activityResult126IsRebroadcast() {
        LanguageMainActvity activity = start();
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ACTION_ACTIVITY_RESULT"));

        Intent other = new Intent("other");
        Intent login = new Intent("login");
        // Both results arrive, but only the one for request code 126 is rebroadcast locally,
        // carrying requestCode and resultCode extras; 125 is not.
        activity.startActivityForResult(other, 125);
        activity.startActivityForResult(login, 126);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        // The local broadcast is delivered through the main looper, so the looper is drained
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(126, received.get(0).getIntExtra("requestCode", 0));
        assertEquals(Activity.RESULT_OK, received.get(0).getIntExtra("resultCode", 0));
    }

    @Test
    public void shareAppLinkMarksSharesFromTheOtherMenu() {
        LanguageMainActvity activity = start();
        // true marks a share from the other menu, which appends one query parameter to the link;
        // false leaves the link unchanged.
        activity.shareAppLink("https://example.com/app", true);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser, and the SEND intent is the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/app?appsflyerDp=true", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.shareAppLink("https://example.com/app", false);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
        // Exactly one activity was started for each share call.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
