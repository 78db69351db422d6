/*
 * Robolectric tests for FloatingCricketScoreService, which setUp starts before every test. The
 * tests inspect the overlay windows it adds, the foreground notification with id 700, and the
 * activities it launches. Scores are pushed in through AppPreferences.setLiveCricketModel, and the
 * notification text is expected to follow them. Touch events are dispatched straight to the
 * overlay views. Each test ends by destroying the controller, and the first test shows that this
 * removes every overlay view.
 */
package com.ixvevel.np.shared.floatingWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixvevel.languages.activity.LanguageMainActvity;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import gk.LiveCricketModel;
import uj.AppPreferences;
import xd.AnalyticsManager;

@RunWith(RobolectricTestRunner.class)
public class FloatingScoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FloatingCricketScoreService> controller;
    private FloatingCricketScoreService service;

    @Before
    public void start() {
        // The first start command runs here, so every test begins with the overlay already added.
        controller = Robolectric.buildService(FloatingCricketScoreService.class).create().startCommand(0, 1);
        service = controller.get();
    }

    private WindowManager windows() {
        return app.getSystemService(WindowManager.class);
    }

    /**
     * Reads the views held by the shadow window manager; tests index into this list, expecting the
     * score view at 1 and the expanded panel at 2.
     */
    private java.util.List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windows())).getViews();
    }

    /**
     * Notification 700 must already be posted, or the shadow lookup returns null and the text read
     * fails.
     */
    private String notificationText() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(700);
        return shadowOf(n).getContentText().toString();
    }

    /**
     * Down time and event time are the same instant and meta state is 0, so a down and an up sent
     * back to back look like a quick tap.
     */
    private void touch(View view, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void startAddsTheOverlayOnceAndMirrorsScores() {
        // Three views after the first start; a second start command must leave the count at three,
        // so the overlay is added only once.
        assertEquals(3, views().size());
        controller.startCommand(0, 2);
        assertEquals(3, views().size());
        assertEquals(700, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Live Sports Score", notificationText());

        AppPreferences.getInstance(app).setLiveCricketModel(new LiveCricketModel("IND 200/3", "np://m/1"));
        assertEquals("IND 200/3", notificationText());
        // A model differing only in letter case still leaves the text as "IND 200/3".
        AppPreferences.getInstance(app).setLiveCricketModel(new LiveCricketModel("ind 200/3", "np://m/1"));
        assertEquals("IND 200/3", notificationText());
        controller.destroy();
        assertEquals(0, views().size());
    }

    @Test
    public void detailTapOpensTheMatchThroughTheLauncher() {
        AppPreferences.getInstance(app).setLiveCricketModel(new LiveCricketModel("IND 200/3", "np://m/1"));
        // The detail text view sits in the expanded panel at index 2; clearing its tag below stops
        // any launch, so the click depends on that tag.
        View expanded = views().get(2);
        View detail = expanded.findViewById(R.id.statDetailText);
        detail.performClick();

        // The match link is sent to the launcher activity with the router's class name as the
        // action and the link as the data, and a tap event is queued in analytics.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageMainActvity.class.getName(), started.getComponent().getClassName());
        assertEquals(DeeplinkTransitionActivity.class.getName(), started.getAction());
        assertEquals("np://m/1", started.getDataString());
        assertTrue(AnalyticsManager.getPending().contains("FloatingScore/Tap/Details"));

        detail.setTag(null);
        detail.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void tapExpandsAndLongPressReleaseInTheCloseZoneStops() {
        View expanded = views().get(2);
        View score = views().get(1).findViewById(R.id.defaultRootContainer);
        // A down and an up at the same point with no delay count as a tap and make the expanded
        // panel visible.
        touch(score, MotionEvent.ACTION_DOWN, 10, 200);
        touch(score, MotionEvent.ACTION_UP, 10, 200);
        assertEquals(View.VISIBLE, expanded.getVisibility());

        Point size = new Point();
        windows().getDefaultDisplay().getSize(size);
        // Holding for 100 ms before moving makes a long press; releasing at the display's bottom
        // centre, the close zone, makes the service stop itself.
        touch(score, MotionEvent.ACTION_DOWN, 10, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(score, MotionEvent.ACTION_MOVE, size.x / 2, size.y);
        touch(score, MotionEvent.ACTION_UP, size.x / 2, size.y);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }
}
