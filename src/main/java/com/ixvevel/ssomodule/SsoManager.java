package com.ixvevel.ssomodule;

import android.content.Context;

/**
 * The app's access to the sign-in module: the user who is signed in, or null.
 */
public final class SsoManager {

    private static SsoManager instance;

    private Object user;

    private SsoManager() {
    }

    public static synchronized SsoManager getInstance(Context context) {
        if (instance == null) {
            instance = new SsoManager();
        }
        return instance;
    }

    public Object getUser() {
        return user;
    }

    /** Told when the signed-in user changes. */
    public interface Listener {
        void onProfileChanged(events.ProfileEvent event);
    }

    private final java.util.List<Listener> listeners = new java.util.ArrayList<>();

    public static SsoManager get(Context context) {
        return getInstance(context);
    }

    public Object currentUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks to sign in. The sign-in service is not part of this app: the answer comes later on
     * the main thread and asks for the login screen.
     */
    public void requestLogin(ssocallbacks.SsoCallbacks callbacks) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callbacks.onLoginRequired(null));
    }

    /** Sets the signed-in user (null signs out) and tells the listeners. */
    public void setUser(Object newUser) {
        user = newUser;
        java.util.List<Listener> copy;
        synchronized (this) {
            copy = new java.util.ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.onProfileChanged(new events.ProfileEvent(newUser));
        }
    }

    public void logout() {
        setUser(null);
    }
}
