/*
 * Inflates layout/indicator and looks up its five child views by id once into final fields, so
 * callers reach them without repeated findViewById calls.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvevel.np.shared.R;

/** The views of layout/indicator, looked up once (what view binding generates for it). */
public final class IndicatorBinding {
    public final View root;
    public final View slider;
    public final LinearLayout dotLayout;
    public final View leftGradient;
    public final View rightGradient;
    public final View background;

    private IndicatorBinding(View root) {
        this.root = root;
        // An id missing from the layout leaves its field null, since findViewById returns null
        // rather than throwing.
        slider = root.findViewById(R.id.slider);
        dotLayout = root.findViewById(R.id.dot_layout);
        leftGradient = root.findViewById(R.id.left_gradient);
        rightGradient = root.findViewById(R.id.right_gradient);
        background = root.findViewById(R.id.background);
    }

    public static IndicatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so the call returns the new root rather than the parent. The
        // root is then added by hand only when asked, in which case parent must not be null.
        View root = inflater.inflate(R.layout.indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new IndicatorBinding(root);
    }
}
