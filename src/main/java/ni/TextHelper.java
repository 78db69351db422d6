/*
 * Static text helpers: a fallback for empty values and HTML-to-styled-text conversion.
 */
package ni;

import android.text.TextUtils;

/** Small text helpers. */
public final class TextHelper {

    private TextHelper() {
    }

    public static String valueOrDefault(String value, String defaultValue) {
        // TextUtils.isEmpty treats null and "" alike, so both give the default; a blank " " is
        // kept as it is.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static CharSequence fromHtml(String html) {
        return android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY);
    }
}
