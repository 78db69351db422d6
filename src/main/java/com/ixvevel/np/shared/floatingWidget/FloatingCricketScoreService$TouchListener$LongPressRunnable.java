/*
 * Runs when the long-press delay set on touch down runs out. It marks the touch listener as
 * long-pressed, which turns on close-zone tracking, and shows the close target.
 */
package com.ixvevel.np.shared.floatingWidget;

class FloatingCricketScoreService$TouchListener$LongPressRunnable implements Runnable {
    final FloatingCricketScoreService$TouchListener touchListener;

    FloatingCricketScoreService$TouchListener$LongPressRunnable(FloatingCricketScoreService$TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void run() {
        FloatingCricketScoreService$TouchListener listener = this.touchListener;
        listener.longPressed = true;
        FloatingCricketScoreService.getMiniView(listener.service).setVisibilityWithAnimation(0);
    }
}
