package xj;

import android.net.Uri;

/** Holds a link handed to the launcher outside its intent, until the launcher takes it. */
public final class DeeplinkDataHolder {

    private static Uri data;

    private DeeplinkDataHolder() {
    }

    public static synchronized void setData(Uri uri) {
        data = uri;
    }

    public static synchronized Uri getData() {
        return data;
    }

    /** Returns the held link once and forgets it. */
    public static synchronized Uri takeData() {
        Uri uri = data;
        data = null;
        return uri;
    }
}
