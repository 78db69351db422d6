/*
 * Drags the floating score window with the finger, turns a quick tap into a switch to the expanded
 * view, and stops the service when, after a long press, the window is dropped on the bottom-centre
 * close target. A touch down records the finger and window positions in the service and schedules
 * the long-press runnable. Each move offsets the window from those saved positions. The release
 * cancels the runnable, hides the close target, and then either stops the service or clamps the
 * window vertically. Move and up read the positions that down stored.
 */
package com.ixvevel.np.shared.floatingWidget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class FloatingCricketScoreService$TouchListener implements View.OnTouchListener {
    final FloatingCricketScoreService service;
    long downTime = 0;
    /**
     * Set only while long-pressed with the finger inside the close zone; a release while it is set
     * stops the service.
     */
    boolean inCloseZone = false;
    boolean longPressed = false;
    final Handler handler;
    final Runnable longPressRunnable;
    long upTime = 0;
    /**
     * Measured size of the close target, read again on each touch down so the close zone uses the
     * current measurement.
     */
    int viewHeight;
    int viewWidth;

    FloatingCricketScoreService$TouchListener(FloatingCricketScoreService floatingCricketScoreService) {
        this.service = floatingCricketScoreService;
        this.viewWidth = FloatingCricketScoreService.getMiniView(floatingCricketScoreService).getMeasuredWidth();
        this.viewHeight = FloatingCricketScoreService.getMiniView(floatingCricketScoreService).getMeasuredHeight();
        this.handler = new Handler();
        this.longPressRunnable = new FloatingCricketScoreService$TouchListener$LongPressRunnable(this);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View view, MotionEvent motionEvent) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) FloatingCricketScoreService.getScoreView(this.service).getLayoutParams();
        int rawX = (int) motionEvent.getRawX();
        int rawY = (int) motionEvent.getRawY();
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE; any other action returns
        // false.
        if (action != 0) {
            boolean inZone = false;
            if (action != 1) {
                if (action != 2) {
                    return false;
                }
                // Offsets are measured from the down position, not from the previous move: a down
                // at raw x 300 with the window at x 100, then a move to 340, gives x 140.
                int moveDeltaX = rawX - FloatingCricketScoreService.getTouchX(this.service);
                int moveDeltaY = rawY - FloatingCricketScoreService.getTouchY(this.service);
                int newX = FloatingCricketScoreService.getViewX(this.service) + moveDeltaX;
                int newY = FloatingCricketScoreService.getViewY(this.service) + moveDeltaY;
                if (this.longPressed) {
                    // The zone reaches 1.5 target widths either side of screen centre and covers
                    // the bottom 1.5 target heights: on a 1080x2000 screen with a 100x100 target
                    // it is x 390 to 690, y 1850 and below.
                    int closeZoneLeft = FloatingCricketScoreService.getScreenSize(this.service).x / 2 - ((int) (((double) this.viewWidth) * 1.5d));
                    int closeZoneRight = FloatingCricketScoreService.getScreenSize(this.service).x / 2 + ((int) (((double) this.viewWidth) * 1.5d));
                    int closeZoneTop = FloatingCricketScoreService.getScreenSize(this.service).y - ((int) (((double) this.viewHeight) * 1.5d));
                    if (rawX >= closeZoneLeft && rawX <= closeZoneRight && rawY >= closeZoneTop) {
                        inZone = true;
                    }
                    this.inCloseZone = inZone;
                }
                layoutParams.x = newX;
                layoutParams.y = newY;
                FloatingCricketScoreService.getWindowManager(this.service).updateViewLayout(FloatingCricketScoreService.getScoreView(this.service), layoutParams);
                return true;
            }
            // Cancelling the runnable here means a press shorter than 100 ms never shows the close
            // target (8 is GONE).
            this.longPressed = false;
            FloatingCricketScoreService.getMiniView(this.service).setVisibilityWithAnimation(8);
            this.handler.removeCallbacks(this.longPressRunnable);
            if (this.inCloseZone) {
                FloatingCricketScoreService.stopFromTouch(this.service);
                this.inCloseZone = false;
                return false;
            }
            int upDeltaX = rawX - FloatingCricketScoreService.getTouchX(this.service);
            int upDeltaY = rawY - FloatingCricketScoreService.getTouchY(this.service);
            // A tap is under 5 px of travel on both axes and under 300 ms since down;
            // setExpanded(false) hides this window and shows the expanded view.
            if (Math.abs(upDeltaX) < 5 && Math.abs(upDeltaY) < 5) {
                long currentTimeMillis = System.currentTimeMillis();
                this.upTime = currentTimeMillis;
                if (currentTimeMillis - this.downTime < 300) {
                    FloatingCricketScoreService.setExpandedFromTouch(this.service, false);
                }
            }
            // Only y is clamped; x keeps its last dragged value. With screen height 2000, window
            // height 200 and icon 75 px, a release at 1800 snaps to 1725, and a negative y snaps
            // to 0.
            int releasedY = upDeltaY + FloatingCricketScoreService.getViewY(this.service);
            int iconSizePx = FloatingCricketScoreService.getIconSizePx(this.service);
            if (releasedY < 0) {
                releasedY = 0;
            } else if (FloatingCricketScoreService.getScoreView(this.service).getHeight() + releasedY + iconSizePx > FloatingCricketScoreService.getScreenSize(this.service).y) {
                releasedY = FloatingCricketScoreService.getScreenSize(this.service).y - (FloatingCricketScoreService.getScoreView(this.service).getHeight() + iconSizePx);
            }
            layoutParams.y = releasedY;
            FloatingCricketScoreService.getWindowManager(this.service).updateViewLayout(FloatingCricketScoreService.getScoreView(this.service), layoutParams);
            this.inCloseZone = false;
            return true;
        }
        // Moving does not cancel the scheduled runnable, so a drag held past 100 ms also shows the
        // close target.
        this.downTime = System.currentTimeMillis();
        if (!this.longPressed) {
            this.handler.postDelayed(this.longPressRunnable, 100);
        }
        this.viewWidth = FloatingCricketScoreService.getMiniView(this.service).getMeasuredWidth();
        this.viewHeight = FloatingCricketScoreService.getMiniView(this.service).getMeasuredHeight();
        FloatingCricketScoreService.setTouchX(this.service, rawX);
        FloatingCricketScoreService.setTouchY(this.service, rawY);
        FloatingCricketScoreService.setViewX(this.service, layoutParams.x);
        FloatingCricketScoreService.setViewY(this.service, layoutParams.y);
        return true;
    }
}
