package managers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import deeplink.DeepLinkInfo;

import og.ContentItem;
import zg.Information;

/**
 * Reads the app's deeplinks, {@code np://<kind>/<msid>?pub=<publication>&type=<code>&title=<t>}
 * with the flags {@code notif=1} (opened from a notification), {@code rich=1} and
 * {@code richOption=1}.
 */
public final class DeepLinkParser {

    private DeepLinkParser() {
    }

    /** The deeplink's publication, code, title and flags, or null for no link. */
    public static DeepLinkInfo parse(Context context, String deepLink) {
        if (TextUtils.isEmpty(deepLink)) {
            return null;
        }
        Uri uri = Uri.parse(deepLink);
        if (uri.isOpaque()) {
            return null;
        }
        return new DeepLinkInfo(uri.getQueryParameter("pub"), intParameter(uri, "type", -1),
                uri.getQueryParameter("title"), "1".equals(uri.getQueryParameter("rich")),
                "1".equals(uri.getQueryParameter("richOption")), "1".equals(uri.getQueryParameter("notif")));
    }

    /** The item the deeplink names: msid from "msid" or the last path segment, type from "type". */
    public static Information parseInformation(Context context, String deepLink, Object extra) {
        if (TextUtils.isEmpty(deepLink)) {
            return new Information(null, deepLink, 0);
        }
        Uri uri = Uri.parse(deepLink);
        if (uri.isOpaque()) {
            return new Information(null, deepLink, 0);
        }
        String msid = uri.getQueryParameter("msid");
        if (TextUtils.isEmpty(msid)) {
            msid = uri.getLastPathSegment();
        }
        return new Information(msid, deepLink, intParameter(uri, "type", 0));
    }

    private static int intParameter(Uri uri, String name, int defaultValue) {
        try {
            String value = uri.getQueryParameter(name);
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The item's deeplink, or one built from its id; null when it has neither. */
    public static String getDeeplink(Context context, ContentItem item) {
        if (!TextUtils.isEmpty(item.getDeepLink())) {
            return item.getDeepLink();
        }
        return TextUtils.isEmpty(item.getId()) ? null : "np://article/" + item.getId() + "?msid=" + item.getId();
    }
}
