/*
 * Shows a swipe hint overlay. show() binds the hand and arrow images, sets the label from
 * SectionManager's coach-mark text and slides the layout up over 1000 ms. When that slide ends, an
 * endless chain begins in which each animation's end listener starts the next one. The hand slides
 * left by a third of its width in 1000 ms, the arrow fades out in 200 ms, the hand slides back in
 * 500 ms and the arrow fades in in 200 ms, so each round takes 1900 ms. Separately, 6000 ms after
 * show() a posted runnable slides the layout down and sets it GONE if it is still visible;
 * detaching from the window cancels that runnable.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

import managers.SectionManager;

public class CoachMarkNewsView extends LinearLayout {

    /**
     * Bound to the looper of the thread that constructs the view, so the delayed hide runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    private final Context context;
    private final int fadeDuration = 200;
    private final int slideDuration = 1000;
    private ImageView handView;
    private ImageView arrowView;
    private TranslateAnimation handLeftAnimation;
    private TranslateAnimation handRightAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * The four listeners form the loop: left slide ends into fade-out, fade-out into slide back,
     * slide back into fade-in, and fade-in into the left slide again.
     */
    private final AnimationListener slideLeftListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            runFadeOut(CoachMarkNewsView.this);
        }
    };

    private final AnimationListener fadeInListener = new AnimationListener()

    {

        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            runSlideOut(CoachMarkNewsView.this);
        }
    };
    private final AnimationListener slideRightListener = new AnimationListener()

    {

        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            runFadeIn(CoachMarkNewsView.this);
        }
    };
    private final AnimationListener fadeOutListener = new AnimationListener()

    {

        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            runSlideBack(CoachMarkNewsView.this);
        }
    };

    /**
     * Kept in a field so that removeCallbacks in onDetachedFromWindow receives the same instance
     * that show() posted.
     */
    private final Runnable hideRunnable = CoachMarkNewsView.this::hideIfVisible;

    public CoachMarkNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * Static forwarders through which the listeners reach the instance's play methods.
     */
    static void runSlideBack(CoachMarkNewsView coachMarkView) {
        coachMarkView.playSlideBack();

    }

    static void runFadeIn(CoachMarkNewsView coachMarkView) {
        coachMarkView.playFadeIn();
    }

    static void runFadeOut(CoachMarkNewsView coachMarkView) {
        coachMarkView.playFadeOut();
    }

    static void runSlideOut(CoachMarkNewsView coachMarkView) {
        coachMarkView.playSlideOut();

    }

    /**
     * The duration set here replaces whatever the animation resource declares; GONE is applied
     * only once the 1000 ms slide has ended.
     */
    private void hideWithAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_bottom_down);
        animation.setDuration(1000);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                setVisibility(View.GONE);
            }
        });
        startAnimation(animation);
    }

    /**
     * Skips the exit animation if the view is already invisible or GONE.
     */
    private void hideIfVisible() {
        if (getVisibility() == View.VISIBLE) {
            hideWithAnimation();
        }
    }

    private void playSlideBack() {
        // Each animation is built on first use and reused, listener included, for every later
        // round.
        if (handRightAnimation == null) {
            // Moves the hand back from a third of its own width to the left to its resting place,
            // the reverse of playSlideOut.
            handRightAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.33f, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            handRightAnimation.setAnimationListener(slideRightListener);
            // Fill-after holds the hand at the end offset, so the next translation starts from
            // where this one stopped.
            handRightAnimation.setFillAfter(true);
            handRightAnimation.setDuration(500);
        }
        handView.startAnimation(handRightAnimation);
    }

    private void playFadeIn() {
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(fadeDuration);
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setAnimationListener(fadeInListener);
        }
        arrowView.startAnimation(fadeInAnimation);
    }

    private void playFadeOut() {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(fadeDuration);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setAnimationListener(fadeOutListener);
        }
        arrowView.startAnimation(fadeOutAnimation);

    }

    private void playSlideOut() {
        if (handLeftAnimation == null) {
            handLeftAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.33f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            handLeftAnimation.setAnimationListener(slideLeftListener);
            handLeftAnimation.setFillAfter(true);
            handLeftAnimation.setDuration(slideDuration);
        }
        handView.startAnimation(handLeftAnimation);
    }

    public void show() {
        // The child views are looked up only here, so the play methods must not run before show().
        arrowView = (ImageView) findViewById(R.id.swipe_arrow);
        handView = (ImageView) findViewById(R.id.swipe_hand);


        LanguageFontTextView textView = findViewById(R.id.lable);
        SectionManager sectionManager = SectionManager.getInstance(context);
        String overlayText = sectionManager.getCoachMarkText();
        textView.reapplyFont();
        textView.setText(overlayText);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_bottom_up);
        animation.setDuration(1000);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                runSlideOut(CoachMarkNewsView.this);
            }
        });
        startAnimation(animation);

        // The delay is counted from this call rather than from the end of the entry slide. After
        // the 1000 ms entry, the loop gets about 5000 ms, a little over two and a half rounds.
        handler.postDelayed(hideRunnable, 6000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Stops the hide from firing after the view has left the window; any exception from
            // the removal is ignored.
            handler.removeCallbacks(hideRunnable);
        } catch (Exception e) {

        }
    }
}
