/*
 * Swipe-to-refresh layout that stops intercepting touches once a drag moves sideways past the
 * system touch slop, so children that scroll horizontally keep the gesture.
 */
package com.ixvevel.np.shared.cricket

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class CustomCricketSwipeRefreshLayout : SwipeRefreshLayout {
    private val touchSlop: Int
    private var startX = 0f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // The down position is the reference for measuring sideways travel in later move
            // events.
            MotionEvent.ACTION_DOWN -> startX = event.x
            MotionEvent.ACTION_MOVE ->
                // Let horizontal drags pass through to the child
                if (Math.abs(event.x - startX) > touchSlop) {
                    return false
                }
        }
        return super.onInterceptTouchEvent(event)
    }
}
