package appservices;

import android.content.Context;

import app.ActivityRegistry;

/** The registry of this app's screens. */
public class AppActivityRegistry extends ActivityRegistry {
    public AppActivityRegistry(Context context) {
        super(context);
    }
}
