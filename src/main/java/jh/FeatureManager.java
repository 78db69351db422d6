/*
 * Holds one process-wide on/off switch for optional features; the Context passed to getInstance is
 * not used.
 */
package jh;

import android.content.Context;

/** Switches the app's optional features on and off as a whole. */
public final class FeatureManager {

    private static FeatureManager instance;

    /**
     * Stays true until setEnabled changes it, and it is not stored, so each process starts
     * enabled.
     */
    private boolean enabled = true;

    private FeatureManager() {
    }

    public static synchronized FeatureManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
