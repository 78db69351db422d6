package wd;

import android.content.Context;

/** Keeps the data loaded for the current session in memory. */
public final class DataManager {

    private static DataManager instance;

    private final java.util.Map<String, Object> data = new java.util.HashMap<>();

    private DataManager() {
    }

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void clear() {
        data.clear();
    }
}
