package in.slike.player.v3.gestures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import in.slike.player.v3.SLControl;
import in.slike.player.v3.SLControlListener;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;

/**
 * Gestures over a player's container: a double tap on the left half rewinds, on the right half
 * fast-forwards (the player's own steps), and the control is shown. Single taps stay with the
 * container's click listener. Gestures rest while an ad plays (ad states 22 to 27/39) and after an
 * error, until the next status.
 */
public class SlikeGestureControl {
    private final Activity activity;
    private final ViewGroup container;
    private final SLControl control;
    private SLPlayer player;
    private boolean adPlaying, failed;

    @SuppressLint("ClickableViewAccessibility")
    public SlikeGestureControl(Activity activity, ViewGroup container, SLControl control) {
        this.activity = activity;
        this.container = container;
        this.control = control;
        GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onSeekTap(e.getX());
            }
        });
        container.setOnTouchListener((v, event) -> detector.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN);
    }

    /** Binds the gestures to the player of this media; the listener's say is kept by the control. */
    public void setControl(MediaConfig config, SLPlayer player, SLControlListener listener) {
        this.player = player;
    }

    private boolean onSeekTap(float x) {
        if (player == null || adPlaying || failed || activity.isFinishing()) {
            return false;
        }
        if (x < container.getWidth() / 2f) {
            player.rewind();
        } else {
            player.fastForward();
        }
        if (control != null) {
            control.showControl(true);
        }
        return true;
    }

    public void onStatus(Status status) {
        failed = false;
    }

    public void onError(SAException e) {
        failed = true;
    }

    public void onAdStatus(AdsStatus status) {
        if (status == null) {
            return;
        }
        if (status.currentState == 22) {
            adPlaying = true;
        } else if (status.currentState == 27 || status.currentState == 39) {
            adPlaying = false;
        }
    }
}
