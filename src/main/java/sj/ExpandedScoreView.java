/*
 * Inflates the expanded score layout into itself on init and then fills it from live cricket
 * updates. Calls to setLiveCricketModel before init do nothing, because the text views are still
 * null. Visibility changes go through the shared fade helper.
 */
package sj;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvevel.np.shared.R;

import gk.LiveCricketModel;

/** The full-screen live score; its score and detail areas carry the match deeplink as their tag. */
public class ExpandedScoreView extends FrameLayout {

    private TextView scoreData;
    private TextView statDetail;

    public ExpandedScoreView(Context context) {
        super(context);
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.expanded_score_view, this, true);
        scoreData = findViewById(R.id.scoreDataView);
        statDetail = findViewById(R.id.statDetailText);
    }

    public void setVisibilityWithAnimation(int visibility) {
        ScoreViews.setVisibilityWithAnimation(this, visibility);
    }

    public void setLiveCricketModel(LiveCricketModel model) {
        // Checking scoreData alone is enough for statDetail, since init assigns both together. A
        // null model leaves the last shown score in place.
        if (scoreData == null || model == null) {
            return;
        }
        scoreData.setText(model.getStatusText());
        scoreData.setTag(model.getDeepLink());
        statDetail.setTag(model.getDeepLink());
    }
}
