package in.slike.player.v3core.configs;

/** Playback policy a host may hand back for a media item (IMediaStatus.onPolicyConfig). */
public class PolicyConfig {
}
