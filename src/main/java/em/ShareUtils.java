package em;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/** Shares a link through the system's share sheet. */
public final class ShareUtils {

    private ShareUtils() {
    }

    /**
     * @param item    the shared item, or null for a plain link
     * @param url     the link
     * @param text    text before the link, may be empty
     * @param title   the share sheet's title and the message's subject
     * @param section the section the share starts from
     */
    public static void share(Activity activity, Object item, String url, String text, String publicationCode,
            String languageCode, String title, String section) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(text) ? url : text + "\n" + url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
