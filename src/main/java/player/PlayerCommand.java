package player;

/** The commands the music service takes in its "EXTRA_PLAYER_COMMAND" extra. */
public enum PlayerCommand {
    NONE(0),
    PLAY(1),
    PAUSE(2),
    PLAY_PAUSE(3),
    RESUME(4),
    STOP(5),
    HANDLE_ERROR(6),
    UPDATE_NOTIFICATION(7),
    REMOVE_NOTIFICATION(8);

    private final int code;

    PlayerCommand(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Never null: an unknown code is NONE. */
    public static PlayerCommand fromCode(int code) {
        for (PlayerCommand command : values()) {
            if (command.code == code) {
                return command;
            }
        }
        return NONE;
    }
}
