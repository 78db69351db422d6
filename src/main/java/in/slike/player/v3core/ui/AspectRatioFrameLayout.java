/*
 * Resizes a FrameLayout's measured size to a target width/height ratio. setAspectRatio and
 * setResizeMode store the new value and request a new layout only when it changes. onMeasure first
 * lets the frame measure itself, then reshapes that size by the mode and measures again with exact
 * specs so the children get the new size.
 */
package in.slike.player.v3core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that keeps its content at a given width/height ratio, the SDK's own form of
 * ExoPlayer's view of the same name (which is final). Resize modes: 0 fit, 1 fixed width,
 * 2 fixed height, 3 fill, 4 zoom.
 */
public class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0, RESIZE_MODE_FIXED_WIDTH = 1, RESIZE_MODE_FIXED_HEIGHT = 2,
            RESIZE_MODE_FILL = 3, RESIZE_MODE_ZOOM = 4;
    private float aspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            // Only a real change re-runs layout, so repeated calls with the same ratio cost
            // nothing.
            requestLayout();
        }
    }

    public void setResizeMode(int mode) {
        if (resizeMode != mode) {
            resizeMode = mode;
            requestLayout();
        }
    }

    public int getResizeMode() {
        return resizeMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of zero or less means none is set yet, and fill keeps the parent's size, so both
        // keep the first measure.
        if (aspectRatio <= 0 || resizeMode == RESIZE_MODE_FILL) return;
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        // A zero side would make the view ratio divide by zero, so such a size is left as it is.
        if (width == 0 || height == 0) return;
        float viewRatio = (float) width / height;
        // For a 1000x1000 frame and 16:9 content (1.777), viewRatio is 1 and wider is true.
        boolean wider = aspectRatio > viewRatio;
        switch (resizeMode) {
            case RESIZE_MODE_FIXED_WIDTH:
                // With 1000 px width and a 1.777 ratio, height becomes 562.
                height = (int) (width / aspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * aspectRatio);
                break;
            case RESIZE_MODE_ZOOM:
                // Zoom grows the other side to fill the frame and crop: 1000x1000 with 16:9
                // becomes 1777x1000.
                if (wider) width = (int) (height * aspectRatio);
                else height = (int) (width / aspectRatio);
                break;
            default:
                // Covers fit and any unknown mode value: the content shrinks to fit inside, so
                // 1000x1000 with 16:9 becomes 1000x562.
                if (wider) height = (int) (width / aspectRatio);
                else width = (int) (height * aspectRatio);
                break;
        }
        // EXACTLY specs force the frame and its children to the computed size on this second pass.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
