/*
 * Mirrors IMediaStatus defaults as static methods that take the listener as their first argument,
 * so a caller can run the default behaviour explicitly. Each void method here does nothing and
 * each returning method gives null, matching the interface bodies. The listener argument is never
 * read.
 */
package in.slike.player.v3core;

import android.app.PendingIntent;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;

/** IMediaStatus's defaults as static calls (for callers written against the Kotlin form). */
@SuppressWarnings("rawtypes")
public final class MediaStatusDefaults {
    /**
     * Private constructor: the class is only a holder for static calls.
     */
    private MediaStatusDefaults() {
    }

    public static void onStatus(IMediaStatus s, int status, Status info) {
    }

    public static void onError(IMediaStatus s, SAException err) {
    }

    public static void onAdStatus(IMediaStatus s, AdsStatus status) {
    }

    public static void onCues(IMediaStatus s, Object cues) {
    }

    public static void onMute(IMediaStatus s, boolean mute) {
    }

    public static void onPlayerReady(IMediaStatus s, boolean ready) {
    }

    public static void onPromptScreenShow(IMediaStatus s) {
    }

    public static void recommendData(IMediaStatus s, ArrayList data) {
    }

    /**
     * Null means the SDK keeps its own text for this message id.
     */
    public static String getMsgForID(IMediaStatus s, int id) {
        return null;
    }

    /**
     * Null means the host has no token or provider id for this item.
     */
    public static Pair<String, String> getAuthToken(IMediaStatus s, MediaConfig config) {
        return null;
    }

    /**
     * Null means the host offers no container, so no dialog can be shown.
     */
    public static Pair onContainerRequired(IMediaStatus s) {
        return null;
    }

    /**
     * Null means the host supplies no ad for this slot and position.
     */
    public static AdObject onAdFor(IMediaStatus s, MediaConfig config, int adType, long position) {
        return null;
    }

    public static PolicyConfig onPolicyConfig(IMediaStatus s, MediaConfig config) {
        return null;
    }

    public static PendingIntent onPendingIntent(IMediaStatus s, MediaConfig config) {
        return null;
    }
}
