/*
 * Passes labels, values, listener and the apply test to ValueSelectionAdapter unchanged; its only
 * own rule is that taps are reported under setting type 3.
 */
package in.slike.player.v3.tracksetting;

import java.util.function.Predicate;

/** The playback-speed list of the settings (setting type 3). */
public class PlaybackSpeedAdapter extends ValueSelectionAdapter {
    public PlaybackSpeedAdapter(String[] labels, String[] values, UpdateSettingsListener listener, Predicate<String> apply) {
        super(labels, values, listener, apply);
    }

    @Override
    int getSettingType() {
        return 3;
    }
}
