/*
 * Each test builds one shared component against the Robolectric application and checks a single
 * behaviour. The behaviours are touch interception, a database migration, cancelling a
 * notification, layer type, offline handling and scaling, file provider paths and storing the
 * install referrer. The tests share no state. The one that changes a static flag restores it in a
 * finally block.
 */
package com.ixvevel.np.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.ixvevel.np.shared.cricket.CustomCricketSwipeRefreshLayout;
import com.ixvevel.np.shared.database.NewsPointDatabase;
import com.ixvevel.np.shared.push.receiver.PushBroadcastReceiver;
import com.ixvevel.np.shared.utils.CircularDottedLineView;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Executors;

import bookmark.BookmarkEntity;
import xh.DottedLineConfig;
import yg.ScaleConfig;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void swipeLayoutLetsWideHorizontalDragsPass() {
        CustomCricketSwipeRefreshLayout layout = new CustomCricketSwipeRefreshLayout(app, null);
        layout.addView(new View(app));
        long t = SystemClock.uptimeMillis();
        // The down event at the origin sets the start point for the move that follows.
        layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A 100 px horizontal move with no vertical change is expected not to be intercepted, so
        // it reaches the child.
        assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 0, 0)));
    }

    @Test
    public void bookmarksSurviveTheMigrationFromVersionTwo() throws Exception {
        // The old database file is built by hand with the version 2 bookmark schema and one row,
        // so opening the app database runs its migration on real data.
        File file = app.getDatabasePath("newspoint_v2");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE bookmark_table (bookmark_uid_2 TEXT NOT NULL PRIMARY KEY, bookmark_item TEXT,"
                + " bookmark_time_stamp INTEGER, isweb INTEGER, bookmark_type INTEGER, thumbnailId TEXT)");
        old.execSQL("INSERT INTO bookmark_table VALUES ('m1', 'item', 5, 1, 2, 't1')");
        // Version 2 marks the file as the old schema that the migration starts from.
        old.setVersion(2);
        old.close();

        NewsPointDatabase db = NewsPointDatabase.Companion.getInstance(app);
        // getInstance returns the same object on repeated calls.
        assertSame(db, NewsPointDatabase.Companion.getInstance(app));
        // The DAO query runs on a separate single-thread executor, and the test blocks on the
        // future for its result.
        List<BookmarkEntity> rows = Executors.newSingleThreadExecutor().submit(() -> db.getBookmarkDao().getAll()).get();
        assertEquals(1, rows.size());
        BookmarkEntity row = rows.get(0);
        // The old bookmark_uid_2 value m1 is expected in both uid and msid, with news type 1 and
        // thumbnail t1 carried over.
        assertEquals("m1", row.getUid());
        assertEquals("m1", row.getMsid());
        assertEquals(Integer.valueOf(1), row.getNewsType());
        assertEquals("t1", row.getThumbnailId());
        db.close();
    }

    @Test
    public void closePushCancelsItsNotificationOnly() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification n = new NotificationCompat.Builder(app, "c").setSmallIcon(R.drawable.app_icon).build();
        manager.notify(5, n);
        PushBroadcastReceiver receiver = new PushBroadcastReceiver();
        // An open broadcast for id 5 leaves the notification posted; only the close broadcast with
        // the same id cancels it.
        receiver.onReceive(app, new Intent().putExtra("pushBroadCastType", "open").putExtra("notificationid", 5));
        assertNotNull(shadowOf(manager).getNotification(5));
        receiver.onReceive(app, new Intent().putExtra("pushBroadCastType", "close").putExtra("notificationid", 5));
        assertNull(shadowOf(manager).getNotification(5));
    }

    @Test
    public void dottedLineDrawsInSoftwareOnceConfigured() {
        CircularDottedLineView view = new CircularDottedLineView(app, null);
        assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
        // Configuring the view switches it from no layer to a software layer.
        view.configure(new DottedLineConfig(0xFF000000, 10, 4, true));
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
    }

    @Test
    public void downloadImageOfflineShowsTheNoNetworkMessageAndScalesFitXY() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline, so the click shows the no-network
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        ManagerControlledDownloadImageView view = new ManagerControlledDownloadImageView(app, null);
        view.onClick(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_network_message), ShadowToast.getTextOfLatestToast());

        view.setScaleType(ImageView.ScaleType.CENTER);
        // fitXY is a static flag, so the finally block resets it to keep it from leaking into
        // other tests.
        ScaleConfig.fitXY = true;
        try {
            view.loadImage(null, null);
        } catch (RuntimeException ignored) {
            // no image url: only the scale type is looked at
        } finally {
            ScaleConfig.fitXY = false;
        }
        // The inner image view ends with FIT_XY even though CENTER was set beforehand.
        assertEquals(ImageView.ScaleType.FIT_XY, view.getNetworkImageView().getScaleType());
    }

    @Test
    public void briefProviderServesFilesUnderItsPaths() throws Exception {
        File brief = new File(app.getFilesDir(), "brief.txt");
        try (FileWriter w = new FileWriter(brief)) {
            w.write("x");
        }
        // The file sits in the app's files directory, which the provider exposes under the briefs
        // path; the .txt name gives the text/plain type.
        Uri uri = FileProvider.getUriForFile(app, "com.ixvevel.np.shared.briefprovider", brief);
        assertEquals("content://com.ixvevel.np.shared.briefprovider/briefs/brief.txt", uri.toString());
        assertEquals("text/plain", app.getContentResolver().getType(uri));
    }

    @Test
    public void installReferrerIsKept() {
        // The referrer broadcast is delivered to the app's receiver, which is expected to store
        // the referrer string in preferences under KEY_REFERRER.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test", prefs.PreferenceHelper.getPreference(app,
                com.ixvevel.np.shared.npcoke.InstallReferrerReceiver.KEY_REFERRER));
    }
}
