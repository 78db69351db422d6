package com.ixvevel.np.shared.ui.rippleEffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** A dot that pulses while it is animating (the "new content" mark on a tab). */
public class RippleAnimationView extends View {
    private boolean animating;

    public RippleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        if (animating) {
            AlphaAnimation pulse = new AlphaAnimation(1f, 0.3f);
            pulse.setDuration(800);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            startAnimation(pulse);
        } else {
            clearAnimation();
        }
    }

    public boolean isAnimating() {
        return animating;
    }
}
