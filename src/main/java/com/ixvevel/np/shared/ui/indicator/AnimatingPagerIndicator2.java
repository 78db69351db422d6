package com.ixvevel.np.shared.ui.indicator;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvevel.np.shared.R;

import image.ImageLoader;

import java.util.ArrayList;

import bindings.IndicatorBinding;

/**
 * Indicator that inflates the same layout and applies the same colors, but with no pager binding
 * or dot building.
 */
public class AnimatingPagerIndicator2 extends RelativeLayout {

    int backgroundColor;
    int unselectedColor;
    int selectedColor;

    /* views */
    LinearLayout dotLayout;
    View slider;
    Handler handler;

    private final ArrayList<AnimatorSet> animatorSets = new ArrayList<>();

    private final int animationDuration = 200;

    int currentPage = 0;
    int previousPosition = 0;

    private int dotSize = 0;
    private int dotSpacing;

    int maxDots;

    public AnimatingPagerIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The dot step is twice the dot size, the same as in AnimatingPagerIndicator.
        dotSize = dpToPx(context, 4);
        dotSpacing = 2 * dotSize;
        handler = new Handler(Looper.myLooper());

        IndicatorBinding binding = IndicatorBinding.inflate(LayoutInflater.from(context), this, true);
        slider = binding.slider;
        dotLayout = binding.dotLayout;
        View leftGrad = binding.leftGradient;
        View rightGrad = binding.rightGradient;
        View background = binding.background;


        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Indicator, 0, 0);

        try {
            // Colors set in XML override the loaded colors, which must hold at least three
            // entries.
            int[] colors = ImageLoader.getIndicatorColors(context);
            backgroundColor = a.getColor(R.styleable.Indicator_background_color, colors[0]);
            unselectedColor = a.getColor(R.styleable.Indicator_dot_unselected_color, colors[1]);
            selectedColor = a.getColor(R.styleable.Indicator_dot_selected_color, colors[2]);

            maxDots = 10;

            GradientDrawable dotSliderBg = (GradientDrawable) context.getResources().getDrawable(R.drawable.dot_solid).mutate();
            dotSliderBg.setColor(selectedColor);

            leftGrad.setBackgroundColor(backgroundColor);
            rightGrad.setBackgroundColor(backgroundColor);
            background.setBackgroundColor(backgroundColor);

            slider.setBackground(dotSliderBg);

        } finally {
            // Released in finally even when a color lookup throws.
            a.recycle();
        }
    }


    /**
     * Truncates toward zero: 4 dp at density 2.75 gives 11 px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Display width from system resources, independent of this view's size.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
