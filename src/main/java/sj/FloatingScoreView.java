/*
 * Inflates the compact score layout into itself on init and shows the status text of each live
 * cricket model it is given.
 */
package sj;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvevel.np.shared.R;

import gk.LiveCricketModel;

/** The compact, draggable live score. */
public class FloatingScoreView extends FrameLayout {

    private TextView scoreText;

    public FloatingScoreView(Context context) {
        super(context);
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.floating_score_view, this, true);
        scoreText = findViewById(R.id.floatingScoreText);
    }

    public void setLiveCricketModel(LiveCricketModel model) {
        // Before init, or for a null model, the call is ignored and the previous text stays.
        if (scoreText != null && model != null) {
            scoreText.setText(model.getStatusText());
        }
    }
}
