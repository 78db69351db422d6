/*
 * Passes labels, values, listener and the apply test to ValueSelectionAdapter unchanged; its only
 * own rule is that taps are reported under setting type 2.
 */
package in.slike.player.v3.tracksetting;

import java.util.function.Predicate;

/** The video-quality list of the settings (setting type 2). */
public class PlaybackQualityAdapter extends ValueSelectionAdapter {
    public PlaybackQualityAdapter(String[] labels, String[] values, UpdateSettingsListener listener, Predicate<String> apply) {
        super(labels, values, listener, apply);
    }

    @Override
    int getSettingType() {
        return 2;
    }
}
