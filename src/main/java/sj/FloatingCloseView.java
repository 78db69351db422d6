package sj;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ixvevel.np.shared.R;

/** The close target that shows at the bottom of the screen while the score is long-pressed. */
public class FloatingCloseView extends TextView {

    public FloatingCloseView(Context context) {
        super(context);
        setText("✕");
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setBackgroundResource(R.drawable.floating_close_background);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    public void setVisibilityWithAnimation(int visibility) {
        ScoreViews.setVisibilityWithAnimation(this, visibility);
    }
}
