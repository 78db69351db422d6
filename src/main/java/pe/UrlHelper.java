/*
 * Appends one query parameter to a URL through Uri's builder.
 */
package pe;

import android.net.Uri;

/** Builds the app's URLs. */
public final class UrlHelper {

    private UrlHelper() {
    }

    public static String addParameter(String url, String key, String value) {
        // The builder encodes the key and value and keeps existing parameters, so a repeated key
        // appears twice.
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }
}
