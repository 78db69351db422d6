package zo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Turns a web link to the app's content into the app's deeplink: an app link ("np:") stays as it
 * is; a web page whose last path segment starts with its numeric id becomes
 * {@code np://article/<id>?msid=<id>}; any other link has none (null).
 */
public class DeeplinkUrlResolver {

    private final Uri uri;

    public DeeplinkUrlResolver(Context context, Uri uri) {
        this.uri = uri;
    }

    public String resolve() {
        if (uri == null) {
            return null;
        }
        if ("np".equalsIgnoreCase(uri.getScheme())) {
            return uri.toString();
        }
        String msid = uri.getQueryParameter("msid");
        if (TextUtils.isEmpty(msid) || !msid.matches("\\d+")) {
            String segment = uri.getLastPathSegment();
            msid = segment != null ? segment.replaceFirst("^(\\d+).*$", "$1") : null;
            if (msid == null || !TextUtils.isDigitsOnly(msid) || msid.isEmpty()) {
                return null;
            }
        }
        return "np://article/" + msid + "?msid=" + msid;
    }
}
