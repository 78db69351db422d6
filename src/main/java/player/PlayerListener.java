package player;

/** Hears what the music service does. */
public interface PlayerListener {

    void onWarning(String message, int duration);

    void onPlay();

    void onPause();

    void onStop();

    void onLoading();

    void onError(String message, ErrorType errorType);
}
