package player;

/** Why playback is paused; the codes 1 and 2 index the music service's pause flags. */
public enum PauseReason {
    MEDIA_BUTTON_TAP(1),
    AUDIO_FOCUS_LOSS(2),
    INVALID(-1);

    private final int code;

    PauseReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static PauseReason fromCode(int code) {
        for (PauseReason reason : values()) {
            if (reason.code == code) {
                return reason;
            }
        }
        return INVALID;
    }
}
