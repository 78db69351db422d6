/*
 * Drives a player seek bar and its elapsed/total time label, and leaves host actions such as the
 * control timer, preview, play state and seeking to a SeekBarCallback. initUI binds the views and
 * registers this object as the bar's listener. setMax sizes the bar in milliseconds from the
 * callback's duration. updatePlaybackProgress moves the thumb and label on each status update
 * unless the user is dragging. Live streams show the bar only when the stream has a secondary
 * video and more than 10 seconds of duration, and update it only beyond 60 seconds; on-demand
 * updates wait until setMax has tagged the label.
 */
package in.slike.player.ui;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;

class SLSeekBar implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private SeekBarCallback seekBarCallback;


    /**
     * Fixed at construction. It switches setMax and updatePlaybackProgress between the live and
     * on-demand paths and turns off the drag-time label.
     */
    private boolean isLive;
    private MediaConfig config;
    private final String TAG_CONTROL = "slike-control";

    /**
     * Only user drags on a non-live bar that has a label update the text and preview; the label
     * shows the drag target against the total. For example, progress 65000 of 180000 shows 01:05 /
     * 03:00. Programmatic changes are only logged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if (!isLive && fromUser && timeCurrent != null) {
                seekBarCallback.setVisibility(timeCurrent, true);
                String timeString = stringForTime(progress) + " / " + stringForTime(seekBarCallback.getDuration());
                timeCurrent.setText(timeString);
                seekBarCallback.updatePreview(progress);
            } else {
                if (ConfigLoader.showLogs)
                    Log.d(TAG_CONTROL, " progress :: " + progress);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the tag's numeric value as a long, or -1 when the tag is null or not a Number.
     */
    private long getLongValue(Object tag) {
        long value = -1;
        try {
            value = ((Number) tag).longValue();
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * True between touch start and release. While it is set, updatePlaybackProgress leaves the
     * thumb and label alone so they do not jump under the finger.
     */
    private boolean isSeeking = false;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Cancels the auto-hide timer so the controls stay up during the drag.
        isSeeking = true;
        seekBarCallback.cancelControlTimer();
        seekBarCallback.showHidePreview(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onStopTracking(seekBar);
    }

    /**
     * Clears isSeeking first. In state 7 the controls stay shown and updatePlayPauseButton gets 1;
     * in any other state they hide after a timeout and it gets 2, but only if the target is before
     * the end. It then seeks and hides the preview. An exception skips the remaining steps.
     */
    private void onStopTracking(SeekBar seekBar) {
        try {
            isSeeking = false;
            if (seekBarCallback.getState() == 7) {
                seekBarCallback.showControl();
            } else {
                seekBarCallback.hideAfterTimeout();
            }
            if (seekBar.getProgress() < seekBarCallback.getDuration())
                seekBarCallback.updatePlayPauseButton((seekBarCallback.getState() == 7 ? 1 : 2));
            seekBarCallback.seekTo(seekBar.getProgress());
            seekBarCallback.showHidePreview(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Rounds to the nearest second and prints two-digit minutes and seconds, adding hours only
     * from one hour up; negative input gives 00:00. For example, 3725600 ms becomes 3726 s, shown
     * as 1:02:06.
     */
    private String stringForTime(long timeMs) {

        if (Objects.isNull(timeMs)) {
            return "";
        }
        StringBuilder mFormatBuilder;
        Formatter mFormatter;

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        if (timeMs < 0) {
            return "00:00";
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Truncates to int, so the bar holds milliseconds directly.
     */
    private int progressBarValue(long position) {
        return (int) position;
    }


    private boolean isSimulive = false;
    private TextView timeCurrent;

    /**
     * Applies fixed dp padding (14 on the sides, 11 top, 5 bottom) and makes this object the bar's
     * listener.
     */
    private void set() {
        int paddingSides = CoreUtilsBase.dp2Pixel(14);
        int paddingTop = CoreUtilsBase.dp2Pixel(11);
        int paddingBottom = CoreUtilsBase.dp2Pixel(5);
        seekBar.setPadding(paddingSides, paddingTop, paddingSides, paddingBottom);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Must run before setMax or progress updates; until then seekBar is null and those methods
     * skip the bar.
     */
    public void initUI(@NonNull SeekBar seekBar, @Nullable TextView timeCurrent) {
        this.seekBar = seekBar;
        this.timeCurrent = timeCurrent;
        set();
    }

    /**
     * Simulive stays false with this constructor.
     */
    public SLSeekBar(MediaConfig config, boolean isLive, SeekBarCallback seekBarCallback) {
        this.config = config;
        this.isLive = isLive;
        this.seekBarCallback = seekBarCallback;
    }

    /**
     * isSimulive only suppresses the time label on the live path.
     */
    public SLSeekBar(MediaConfig config, boolean isLive, boolean isSimulive, SeekBarCallback seekBarCallback) {
        this.config = config;
        this.isLive = isLive;
        this.isSimulive = isSimulive;
        this.seekBarCallback = seekBarCallback;
    }


    private void setDvrSeekBar(long duration) {
        Stream stream = ConfigLoader.get().getStream(config.getId());
        if (seekBar == null)
            return;
        // The bar is shown only when the stream's video has a secondary source and the duration
        // exceeds 10000 ms.
        if (stream.getVideo(config).hasSecondary() && duration > 10000L) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.GONE);
        }
    }

    private void setSeekBarProgress(int value) {
        if (seekBar != null)
            seekBar.setProgress(value);
    }


    /**
     * A duration of -1 leaves the max unchanged. On the first call for an on-demand stream, the
     * untagged label is tagged "0" and shows 00:00 against the total, which opens the on-demand
     * branch of updatePlaybackProgress.
     */
    public void setMax() {
        long duration = seekBarCallback.getDuration();
        if (isLive) {
            setDvrSeekBar(duration);
        }
        if (timeCurrent != null) {
            if (timeCurrent.getTag() == null) {
                if (!isLive) {
                    timeCurrent.setTag("0");
                    String timeString = "00:00" + " / " + stringForTime(duration);
                    timeCurrent.setText(timeString);
                }
            }
        }
        if (seekBar != null) {
            if (duration != -1L)
                seekBar.setMax(progressBarValue(duration));
        }
    }

    public void updatePlaybackProgress(Status status) {
        try {
            if (ConfigLoader.showLogs)
                Log.d(TAG_CONTROL, "status.currentState >>>>>>:: " + status.currentState);

            long position = status.position;
            if (isLive) {
                // Live progress is drawn only when the duration exceeds 60000 ms, but the label is
                // made visible either way.
                if (seekBarCallback.getDuration() > 60000L) {
                    if (!isSeeking) {
                        String timeString = stringForTime((int) position) + " / " + stringForTime(seekBarCallback.getDuration());
                        if (!isSimulive) {
                            if (timeCurrent != null)
                                timeCurrent.setText(timeString);
                        }
                    }
                    if (seekBar != null) {
                        if (!isSeeking) {
                            setSeekBarProgress(progressBarValue(position));
                        }
                        seekBar.setSecondaryProgress(progressBarValue(0));
                    }
                }
                seekBarCallback.setVisibility(timeCurrent, true);
            } else {

                if (timeCurrent != null && seekBarCallback.getDuration() != -1L) {
                    //check whether is vod stream ended or not
                    if (timeCurrent.getTag() == null || timeCurrent.getTag().equals("replay"))
                        return;

                    // Tag "1" marks that progress has been shown; only null and "replay" block
                    // later updates.
                    timeCurrent.setTag("1");
                    seekBarCallback.setVisibility(timeCurrent, true);

                    if (!isSeeking) {
                        String timeString = stringForTime((int) position) + " / " + stringForTime(seekBarCallback.getDuration());
                        timeCurrent.setText(timeString);
                    }
                    if (seekBar != null) {
                        if (!isSeeking)
                            setSeekBarProgress(progressBarValue(position));
                        seekBar.setSecondaryProgress(progressBarValue(getLongValue(0)));
                    }
                } else {
                    // If no duration is known and setMax has not tagged the label, the label stays
                    // hidden.
                    if (timeCurrent != null && timeCurrent.getTag() == null)
                        seekBarCallback.setVisibility(timeCurrent, false);
                }
            }
        } catch (Exception e) {

        }
    }

}
