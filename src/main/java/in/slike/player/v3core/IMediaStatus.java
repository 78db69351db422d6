package in.slike.player.v3core;

import android.app.PendingIntent;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;

/**
 * What a player host hears from the SDK and answers it. Every method has a default: a host
 * overrides only what it needs (MediaStatusDefaults holds the same defaults as static methods).
 */
@SuppressWarnings("rawtypes")
public interface IMediaStatus {
    default void onStatus(int status, Status statusInfo) {
    }

    default void onError(SAException err) {
    }

    default void onAdStatus(AdsStatus status) {
    }

    default void onCues(Object cues) {
    }

    default void onMute(boolean mute) {
    }

    default void onVolumeChanged(float volume) {
    }

    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onPlayerReady(boolean ready) {
    }

    default void onPromptScreenShow() {
    }

    default void recommendData(ArrayList data) {
    }

    /** Host text for an SDK message id; null keeps the SDK's own. */
    default String getMsgForID(int id) {
        return null;
    }

    /** Token and provider id for a protected media item; null when the host has none. */
    default Pair<String, String> getAuthToken(MediaConfig config) {
        return null;
    }

    /** The host's container; second is a FragmentManager when the host can show a dialog. */
    default Pair onContainerRequired() {
        return null;
    }

    default AdObject onAdFor(MediaConfig config, int adType, long position) {
        return null;
    }

    default PolicyConfig onPolicyConfig(MediaConfig config) {
        return null;
    }

    default PendingIntent onPendingIntent(MediaConfig config) {
        return null;
    }
}
