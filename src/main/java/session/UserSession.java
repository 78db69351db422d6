package session;

import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.ssomodule.SsoManager;

import prefs.PreferenceHelper;

/**
 * The app's user: the signed-in user when there is one, otherwise the local user who has opened
 * the app and chosen a publication (its id); null before that.
 */
public final class UserSession {

    private UserSession() {
    }

    public static Object getUser(Context context) {
        Object signedIn = SsoManager.getInstance(context).getUser();
        if (signedIn != null) {
            return signedIn;
        }
        String publicationId = PreferenceHelper.getPublicationId(context);
        return TextUtils.isEmpty(publicationId) ? null : publicationId;
    }
}
