package in.slike.player.ui;

import android.view.View;

/** What SLSeekBar needs from the control that owns it. */
interface SeekBarCallback {
    int getState();

    void seekTo(int progress);

    long getDuration();

    void updatePlayPauseButton(int status);

    void cancelControlTimer();

    void hideAfterTimeout();

    void showControl();

    void showHidePreview(int visibility);

    void setVisibility(View view, boolean visible);

    void updatePreview(int progress);
}
