/*
 * Tests CoachMarkNewsView. show() sets the swipe label and starts an animation on the view itself,
 * and once that animation ends the swipe_hand view runs a TranslateAnimation. finish() drives an
 * animation to its end without drawing frames.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ixvevel.np.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class CoachMarkNewsViewTest {

    /** Runs the view's current animation to its end, as drawing frames would. */
    private static Animation finish(View view) {
        // The first getTransformation call fixes the start time, because an unstarted Animation
        // takes the current time as its start. The second call, one millisecond past the duration,
        // ends the animation and fires its end listener.
        Animation animation = view.getAnimation();
        long now = SystemClock.uptimeMillis();
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + animation.getDuration() + 1, new Transformation());
        return animation;
    }

    @Test
    public void slidesUpThenStartsTheHandLoop() {
        // The layout is inflated through the app theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CoachMarkNewsView view = (CoachMarkNewsView) LayoutInflater.from(context)
                .inflate(R.layout.coach_mark_news_view, null);

        view.show();
        assertEquals("Swipe left for the next story", ((TextView) view.findViewById(R.id.lable)).getText().toString());
        finish(view);
        // The hand animation is present only after the slide-up animation has ended.
        assertTrue(view.findViewById(R.id.swipe_hand).getAnimation() instanceof TranslateAnimation);

    }
}
