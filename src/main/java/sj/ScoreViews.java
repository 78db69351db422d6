package sj;

import android.view.View;

/** Shared behaviour of the floating score views. */
final class ScoreViews {

    private ScoreViews() {
    }

    /** Fades a view in when shown; hides it at once. */
    static void setVisibilityWithAnimation(View view, int visibility) {
        if (visibility == View.VISIBLE && view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(200).start();
        } else {
            view.animate().cancel();
            view.setAlpha(1f);
            view.setVisibility(visibility);
        }
    }
}
