package player;

/** Why playback failed. */
public enum ErrorType {
    NETWORK,
    OTHER
}
