package util;

import android.content.Context;

/** Texts in the app's language; no translations ship, so a text stays as given. */
public final class LocalizationHelper {

    private LocalizationHelper() {
    }

    public static String getLocalized(Context context, String text) {
        return text;
    }
}
