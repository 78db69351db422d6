package jh;

import android.content.Context;

import com.ixvevel.np.shared.R;

/** The user's session: whether the app is in front, and the messages shown to the user. */
public final class SessionManager {

    private static SessionManager instance;
    private static volatile boolean foreground;

    private final Context context;

    private SessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /** Drops the session, so the next getInstance starts a new one. */
    public static synchronized void release() {
        instance = null;
    }

    public static void setForeground(Context context, boolean inForeground) {
        foreground = inForeground;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public String getExitMessage() {
        return context.getString(R.string.exit_message);
    }

    public String getNoNetworkMessage() {
        return context.getString(R.string.no_network_message);
    }
}
