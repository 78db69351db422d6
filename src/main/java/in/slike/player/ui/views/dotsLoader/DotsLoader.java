/*
 * A single looping ValueAnimator acts as a shared clock: attaching starts it, each tick stores the
 * elapsed ms and redraws, and detaching cancels it. onDraw turns that time into a radius for each
 * dot, offset by the dot's index. The cycle length is fixed at attach time, so set the duration
 * and delay before the view joins a window.
 */
package in.slike.player.ui.views.dotsLoader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

/**
 * A row of dots that grow and shrink one after another: the loading sign of the shorts player
 * while an ad is requested. Each dot's cycle lasts animDuration and starts animDelay after the one
 * before it.
 */
public class DotsLoader extends View {
    private final int dots, radius, spacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int animDuration = 500, animDelay = 150;
    private Interpolator interpolator;
    private ValueAnimator animator;
    private long elapsed;

    public DotsLoader(Context context, int dots, int radius, int spacing, int colorRes) {
        super(context);
        // At least one dot, so (dots - 1) never goes negative in the width and cycle sums.
        this.dots = Math.max(1, dots);
        this.radius = radius;
        this.spacing = spacing;
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = Math.max(1, animDuration);
    }

    public void setAnimDelay(int animDelay) {
        this.animDelay = Math.max(0, animDelay);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits each diameter plus the gaps between neighbours: 3 dots of radius 5 with
        // spacing 4 give 30 + 8 = 38 px. The height is one diameter, and the parent's measure
        // specs are not consulted.
        setMeasuredDimension(dots * radius * 2 + (dots - 1) * spacing, radius * 2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One loop lasts until the last dot has grown and shrunk. With the defaults and 3 dots,
        // that is 1000 + 300 = 1300 ms.
        int cycle = animDuration * 2 + animDelay * (dots - 1);
        animator = ValueAnimator.ofInt(0, cycle);
        animator.setDuration(cycle);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            // The range and the duration are equal, so the animated value is the ms elapsed in the
            // cycle.
            elapsed = (int) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < dots; i++) {
            // t is the dot's progress in units of animDuration. For dot 1 at 650 ms, t = (650 -
            // 150) / 500 = 1.0, its peak.
            float t = (elapsed - (long) i * animDelay) / (float) animDuration;
            // f rises from 0 to 1 as t goes from 0 to 1 and falls back by t = 2. Outside that
            // window the dot rests at its smallest size, 40% of radius.
            float f = t <= 0 || t >= 2 ? 0 : (t <= 1 ? t : 2 - t);
            if (interpolator != null) f = interpolator.getInterpolation(f);
            float r = radius * (0.4f + 0.6f * f);
            canvas.drawCircle(radius + i * (radius * 2 + spacing), radius, r, paint);
        }
    }
}
