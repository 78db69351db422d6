/*
 * Keeps live cricket scores on screen in overlay windows, run as a foreground service. The service
 * is created first: the notification channel is made and the ongoing status notification starts
 * the foreground state. The first start command then adds three windows: a bottom-centre close
 * target, a draggable compact score window and a full-screen expanded view. Score updates go to
 * both score views and refresh the notification text. The touch listener shares drag positions,
 * screen size and the views with this service through its static accessors. Destroying the service
 * unregisters it and removes all three windows.
 */
package com.ixvevel.np.shared.floatingWidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.ixvevel.np.nplogger.Logger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;

import gk.LiveCricketModel;
import gk.LiveCricketProvider;

import sj.ExpandedScoreView;
import sj.FloatingCloseView;
import sj.FloatingScoreView;

import uj.AppPreferences;
import app.ActivityRegistry;

public class FloatingCricketScoreService extends Service implements View.OnClickListener, LiveCricketProvider.Listener {
    private final int notificationId = 700;
    /**
     * Filled from the default display when the window manager is set up and again on each
     * configuration change; drag clamping and the close zone read it.
     */
    private final Point screenSize = new Point();
    private String channelId;
    private String statusText;
    private WindowManager windowManager;
    private FloatingScoreView scoreView;
    private ExpandedScoreView expandedView;
    /**
     * Close target shown during a long press; dropping the score window on it stops the service.
     */
    private FloatingCloseView miniView;
    // raw touch position and view position captured when a touch starts
    private int touchX;
    private int touchY;
    private int viewX;
    private int viewY;

    private WindowManager.LayoutParams createFullScreenParams() {
        int type = getOverlayType();
        // Flag 8 is FLAG_NOT_FOCUSABLE and -3 is PixelFormat.TRANSLUCENT, so the overlay never
        // takes key focus and can draw with transparency.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type, 8, -3);
    }

    private WindowManager.LayoutParams createWrapParams() {
        int type = getOverlayType();
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type, 8, -3);
    }

    private void updateScreenSize() {
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    private int getOverlayType() {
        // From Android O the overlay uses the application-overlay window type; older releases use
        // TYPE_PHONE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : WindowManager.LayoutParams.TYPE_PHONE;
    }

    private void setUpViews() {
        // The close target must be added before the score window, because the touch listener's
        // constructor reads its measured size.
        addMiniView();
        addScoreView();
        addExpandedView();
        // Starts with the compact score window visible and the expanded view hidden.
        setExpanded(true);
        registerCricketListener();
    }

    private void initWindowManager() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    private void openDeeplink(Object tag) {
        try {
            // A tag that is not a String throws here and is logged by the catch; a null or empty
            // link does nothing.
            String deeplinkUri = (String) tag;
            if (!TextUtils.isEmpty(deeplinkUri)) {
                Intent intent = new Intent(getApplicationContext(), ActivityRegistry.getInstance(getApplicationContext()).getLaunchActivityClass());
                intent.setAction(DeeplinkTransitionActivity.class.getName());
                // NEW_TASK is required to start an activity from a service context; CLEAR_TASK and
                // CLEAR_TOP replace any task the app already has.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse(deeplinkUri));
                getApplicationContext().startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    private void unregisterCricketListener() {
        try {
            AppPreferences.getInstance(this).removeListener(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void trackTap(Context context) {
        try {
            xd.AnalyticsManager.trackEvent(context,"FloatingScore","Tap","Details");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    private void startIfNeeded() {
        // A non-null score view means the windows already exist, so repeated start commands do not
        // add duplicate overlays.
        if(scoreView!=null)return;
        initWindowManager();
        setUpViews();
    }

    private void startForegroundNotification() {
        NotificationCompat.Builder builder = buildNotification();
        startForeground(notificationId, builder.build());
    }

    private void stopService() {
        stopSelf();
    }

    private void setExpanded(boolean expanded) {
        if (expanded) {
            scoreView.setVisibility(View.VISIBLE);
            expandedView.setVisibilityWithAnimation(View.GONE);
        } else {
            scoreView.setVisibility(View.GONE);
            expandedView.setVisibilityWithAnimation(View.VISIBLE);
        }
    }

    private void updateStatus(String status, boolean force) {
        // Skips the update only when both texts are non-empty and equal ignoring case: stored
        // "Live Sports Score" and new "live sports score" change nothing.
        if (TextUtils.isEmpty(statusText) || TextUtils.isEmpty(status) || !status.equalsIgnoreCase(statusText)) {
            statusText = status;
            // Forced updates go through startForeground, which onCreate needs; other updates
            // re-post the same notification id and replace the current one.
            if (force) {
                startForegroundNotification();
            } else {
                NotificationCompat.Builder builder = buildNotification();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startIfNeeded();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null redelivery is harmless.
        return START_STICKY;
    }


    private void registerCricketListener() {
        AppPreferences.getInstance(this).addListener( this);
    }

    private void attachTouchListener() {
        // Drag handling is attached to the inner root container, not to the score window itself.
        View contentView = scoreView.findViewById(R.id.defaultRootContainer);
        contentView.setOnTouchListener(new FloatingCricketScoreService$TouchListener(this));
    }

    private void addScoreView() {
        scoreView = new FloatingScoreView(this);
        scoreView.init();
        scoreView.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams params = createWrapParams();
        // With top-left gravity, x and y are pixel offsets from the top-left corner, which matches
        // the raw screen coordinates the drag code adds.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 150;

        windowManager.addView(scoreView, params);

        attachTouchListener();

    }

    private void attachExpandedListeners() {
        expandedView.setOnClickListener(this);
        expandedView.findViewById(R.id.expandRootContainer).setOnClickListener(this);
        // Every clickable part of the expanded view is routed to onClick, which tells them apart
        // by view identity or id.
        expandedView.findViewById(R.id.scoreDataView).setOnClickListener(this);
        expandedView.findViewById(R.id.statDetailText).setOnClickListener(this);
    }

    private void addExpandedView() {
        expandedView = new ExpandedScoreView(this);
        expandedView.init();
        expandedView.setVisibility(View.GONE);
        WindowManager.LayoutParams params = createFullScreenParams();
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        windowManager.addView(expandedView, params);
        attachExpandedListeners();
    }

    private void addMiniView() {
        miniView = new FloatingCloseView(this);
        miniView.setVisibility(View.GONE);
        WindowManager.LayoutParams params = createWrapParams();
        // With bottom gravity, y is an offset up from the bottom edge, so the target sits 150 px
        // above the bottom, 10 px off centre.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.x = 10;
        params.y = 150;
        windowManager.addView(miniView, params);
    }

    private void removeAllViews() {
        // Views are null if the service is destroyed before its first start command;
        // removeViewSafely skips those and logs removal failures.
        unregisterCricketListener();
        removeViewSafely(scoreView);
        removeViewSafely(expandedView);
        removeViewSafely(miniView);
    }

    private void removeViewSafely(View view) {
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private NotificationCompat.Builder buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setOngoing( true).setOnlyAlertOnce( true).setSmallIcon(R.drawable.icon_statusbar)
                .setContentTitle("Pinned Live Score")
                .setContentText(statusText)
                .setDefaults( 4)
                .setWhen( System.currentTimeMillis());
        return builder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        updateStatus("Live Sports Score",true);
    }

    @Override
    public void onDestroy() {
        removeAllViews();
        super.onDestroy();
    }

    private void createNotificationChannel() {
        // The channel id is set on every release, since the builder always takes it, but the
        // channel object exists only from Android O.
        channelId = getPackageName() + "_Floating Live Score";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Floating Live Score",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (service != null) {
                service.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onLiveCricketUpdate(LiveCricketModel model) {
        try {
            // Updates can arrive before the windows are created, so each view is null-checked; a
            // null model still reaches the views but does not change the status.
            if (scoreView != null)
                scoreView.setLiveCricketModel(model);
            if (expandedView != null) {
                expandedView.setLiveCricketModel(model);
            }
            if(model!=null) {
                updateStatus(model.getStatusText(), false);
            }
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the expanded view's background or root container collapses back to the compact
        // score window.
        if (view == expandedView || id == R.id.expandRootContainer) {
            setExpanded(true);
        } else if (id ==R.id.statDetailText ||id==R.id.scoreDataView){
            setExpanded(true);
            trackTap(view.getContext());
            openDeeplink(view.getTag());

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) scoreView.getLayoutParams();
        // Only landscape is clamped: a window that was low in portrait would hang below the
        // shorter screen.
        if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE) {
            //keep the view inside the screen
            if (params.y + scoreView.getHeight() + getIconSize() > screenSize.y) {
                params.y = screenSize.y - (scoreView.getHeight() + getIconSize());
                windowManager.updateViewLayout(scoreView, params);
            }
        }
        // Any configuration change also collapses the expanded view.
        setExpanded(true);
    }

    private int getIconSize() {
        // 25 dp rounded up to whole pixels: density 3 gives 75 px, and 2.625 gives 65.625, which
        // becomes 66.
        return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    /**
     * The static accessors below give the touch listener the service's private views, screen size
     * and drag state.
     */
    static FloatingScoreView getScoreView(FloatingCricketScoreService service) {
        return service.scoreView;
    }

    static Point getScreenSize(FloatingCricketScoreService service) {
        return service.screenSize;
    }

    static FloatingCloseView getMiniView(FloatingCricketScoreService service) {
        return service.miniView;
    }

    static WindowManager getWindowManager(FloatingCricketScoreService service) {
        return service.windowManager;
    }

    static int getTouchX(FloatingCricketScoreService service) {
        return service.touchX;
    }

    static int getViewX(FloatingCricketScoreService service) {
        return service.viewX;
    }

    static int getTouchY(FloatingCricketScoreService service) {
        return service.touchY;
    }

    static int getViewY(FloatingCricketScoreService service) {
        return service.viewY;
    }

    static void setTouchX(FloatingCricketScoreService service, int touchX) {
        service.touchX = touchX;
    }

    static void setViewX(FloatingCricketScoreService service, int viewX) {
        service.viewX = viewX;
    }

    static void setTouchY(FloatingCricketScoreService service, int touchY) {
        service.touchY = touchY;
    }

    static void setViewY(FloatingCricketScoreService service, int viewY) {
        service.viewY = viewY;
    }

    static int getIconSizePx(FloatingCricketScoreService service) {
        return service.getIconSize();
    }

    static void stopFromTouch(FloatingCricketScoreService service) {
        service.stopService();
    }

    static void setExpandedFromTouch(FloatingCricketScoreService service, boolean expand) {
        service.setExpanded(expand);
    }
}
