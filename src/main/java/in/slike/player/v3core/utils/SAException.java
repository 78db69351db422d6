package in.slike.player.v3core.utils;

/** Error of the player SDK: a message, a numeric code and an optional log text. */
public class SAException extends Exception {
    private final int code;
    private final String log;

    public SAException(String message, int code) {
        this(message, code, (String) null);
    }

    public SAException(String message, int code, String log) {
        super(message);
        this.code = code;
        this.log = log;
    }

    public SAException(String message, int code, int subCode) {
        this(message, code, String.valueOf(subCode));
    }

    public SAException(SAException other) {
        this(other.getMessage(), other.code, other.log);
    }

    public int getCode() {
        return code;
    }

    public String getLog() {
        return log;
    }
}
