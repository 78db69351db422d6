package in.slike.player.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.slike.player.ui.PlayerControl;
import in.slike.player.ui.R;
import in.slike.player.v3.SLControl;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.utils.SAException;

/**
 * The SDK's inline player view: the container the player renders into (layoutContainer), the
 * control overlay (a PlayerControl) above it, a loading spinner and an error text. Status, ad
 * status and errors are handed to the control.
 */
public class PlayerView extends FrameLayout {
    private final FrameLayout layoutContainer;
    private final PlayerControl control;
    private final ProgressBar progress;
    private final TextView errorView;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutContainer = new FrameLayout(context);
        addView(layoutContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        control = new PlayerControl(context);
        addView(control, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText(R.string.slk_something_went_wrong);
        errorView.setTextColor(Color.WHITE);
        errorView.setBackgroundColor(Color.BLACK);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showPlayerBackground(true);
    }

    public SLControl getControl() {
        return control;
    }

    public FrameLayout getLayoutContainer() {
        return layoutContainer;
    }

    public void destroyControl() {
        control.destroyControl();
    }

    public void showProgress(boolean show) {
        progress.setVisibility(show ? VISIBLE : GONE);
    }

    public void showHideErrorView(boolean show) {
        errorView.setVisibility(show ? VISIBLE : GONE);
    }

    /** A black backdrop until the first frame: true shows it, false leaves the video clear. */
    public void showPlayerBackground(boolean show) {
        setBackgroundColor(show ? Color.BLACK : Color.TRANSPARENT);
    }

    public void showNextButton() {
        control.showNextButton();
    }

    public void showPrevButton() {
        control.showPrevButton();
    }

    public void showPipButton() {
        control.showPipButton();
    }

    public void onStatus(Status status) {
        control.onStatus(status);
    }

    public void onAdStatus(AdsStatus status) {
        control.onAdStatus(status);
    }

    /** Shows the error text and passes the error to the control. */
    public void onError(SAException e) {
        showProgress(false);
        showHideErrorView(true);
        control.onError(e);
    }
}
