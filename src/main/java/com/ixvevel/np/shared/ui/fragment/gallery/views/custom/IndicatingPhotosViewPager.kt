/*
 * Draws a row of round page-indicator bullets along the bottom of a FrameLayout, with one
 * highlighted bullet for the current page. setPageCount clamps the count, clears the frame and,
 * when there is more than one page, re-adds a single lazily built horizontal LinearLayout of
 * bullets. updateBullets rebuilds every bullet for a given position. Each bullet is a fixed-size
 * cell holding an ActiveDot or an InactiveDot. The dots read the radius and color fields of the
 * outer view each time they draw.
 */
package com.ixvevel.np.shared.ui.fragment.gallery.views.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout

class IndicatingPhotosViewPager(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {


    /**
     * Starts at -1 and is replaced in initDefaults, which the init block runs at construction.
     */
    private var normalRadius: Int = -1

    inner class ActiveDot(context: Context) : View(context) {
        /**
         * Centers the circle at (radius, radius), so the dot sits in the top-left of its cell. The
         * circleMargin part of the cell stays empty.
         */
        override fun onDraw(canvas: Canvas) {
            val paint = Paint()
            paint.color = highLightColor
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true

            val circleX = highLightRadius.toFloat()
            val circleY = highLightRadius.toFloat()

            canvas.drawCircle(circleX, circleY, highLightRadius.toFloat(), paint)
        }
    }

    private var pageCount: Int = 0
    private var highLightRadius: Int = -1
    private var circleMargin: Int = -1
    private var highLightColor = Color.RED
    private var nonHighLightColor = Color.GRAY
    /**
     * Built once and reused: setPageCount detaches it through removeAllViews, and addBulletLayout
     * attaches the same instance again.
     */
    private val lazyBulletLayout = lazy { createLayout(context) }

    init {
        initDefaults()
    }

    private fun createLayout(context: Context): LinearLayout = LinearLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM
        }
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
    }

    private fun addBulletLayout() {
        createLayout(context)
        // Runs before the layout is attached, so the bullets already exist when the row is first
        // added.
        updateBullets(0)
        addView(
            lazyBulletLayout.value
        )
    }

    /**
     * The cell side is radius * 2 + circleMargin. With a density of 2 and the defaults, that is 8
     * * 2 + 7 = 23 px. Radius and margin are read here, so later setter calls only affect cells
     * built by the next updateBullets.
     */
    private fun createBulletItem(index: Int, tempPosition: Int): View {
        val radius = if (isActiveIndex(index, tempPosition)) {
            highLightRadius
        } else {
            normalRadius
        }
        val linearLayout = LinearLayout(context)
        val size = radius * 2 + circleMargin
        linearLayout.layoutParams = FrameLayout.LayoutParams(size, size).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        val circle = if (isActiveIndex(index, tempPosition)) {
            ActiveDot(context)
        } else {
            InactiveDot(context)
        }
        linearLayout.addView(circle)
        return linearLayout
    }

    private fun initDefaults() {
        // 4 dp converted to pixels and truncated, while circleMargin is a raw pixel count.
        normalRadius = (4 * context.resources.displayMetrics.density).toInt()
        highLightRadius = normalRadius
        circleMargin = 7
    }

    // Bullets are numbered from 1; the last page maps to the bullet at pageCount.
    private fun isActiveIndex(index: Int, tmpPosition: Int): Boolean =
        if ((tmpPosition + 1).rem(pageCount) == 0) {
            index == pageCount
        } else {
            index == (tmpPosition + 1).rem(pageCount)
        }

    fun setBulletRadii(highLight: Int, normal: Int) {
        highLightRadius = highLight
        normalRadius = normal
    }

    fun setPageCount(pageCountValue: Int, maxPageCount: Int) {
        // The bullet count is capped at maxPageCount, but whether to show bullets at all depends
        // on the unclamped value.
        this.pageCount = Math.min(maxPageCount, pageCountValue)
        removeAllViews()
        if (pageCountValue > 1) {
            addBulletLayout()
        }
    }

    /**
     * Every bullet is recreated, not just the old and new active ones, because the active cell
     * uses a different radius and dot type.
     */
    fun updateBullets(tempPosition: Int) {
        lazyBulletLayout.value.removeAllViews()
        (1..pageCount).map { createBulletItem(it, tempPosition) }.forEach {
            lazyBulletLayout.value.addView(it)
        }
    }

    fun setCircleMargin(margin: Int) {
        this.circleMargin = margin
    }

    /**
     * Both dot classes read the colors in onDraw, so a new color shows on their next redraw
     * without rebuilding the bullets.
     */
    fun setHighLightColor(colorValue: Int) {
        this.highLightColor = colorValue
    }

    fun setNonHighLightColor(colorValue: Int) {
        this.nonHighLightColor = colorValue
    }

    inner class InactiveDot(context: Context) : View(context) {
        override fun onDraw(canvas: Canvas) {
            val paint = Paint()
            paint.color = nonHighLightColor
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true

            val circleX = normalRadius.toFloat()
            val circleY = normalRadius.toFloat()

            canvas.drawCircle(circleX, circleY, normalRadius.toFloat(), paint)
        }
    }
}
