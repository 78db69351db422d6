package managers;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ixvevel.np.shared.R;

import helpers.ContentHelper;
import prefs.PreferenceHelper;

/**
 * The publication an action runs for: its id, its language, its display name (title), and the
 * section and publication details that navigation hands on.
 */
public class ActionResolver {

    public final String publicationId;
    public final String languageId;
    public final String title;
    public final String sectionInfo;
    public final String publicationInfo;

    public ActionResolver(String publicationId, String languageId, String title) {
        this.publicationId = publicationId;
        this.languageId = languageId;
        this.title = title;
        this.sectionInfo = "Top";
        this.publicationInfo = publicationId;
    }

    /** The publication the user chose, or null before one is chosen. */
    public static ActionResolver fromContext(Context context) {
        String publicationId = PreferenceHelper.getPublicationId(context);
        if (TextUtils.isEmpty(publicationId)) {
            return null;
        }
        return resolve(context, publicationId);
    }

    /** The publication with this code, named by a deeplink. */
    public static ActionResolver fromCode(String publicationCode) {
        return resolve(ContentHelper.getContext(), publicationCode);
    }

    /** The chosen publication; before a choice, one with no publication and the app's name. */
    public static ActionResolver getInstance(Context context) {
        ActionResolver resolver = fromContext(context);
        return resolver != null ? resolver : new ActionResolver("", "", context.getString(R.string.app_name));
    }

    private static ActionResolver resolve(Context context, String publicationId) {
        if (context == null) {
            return new ActionResolver(publicationId, null, null);
        }
        Resources res = context.getResources();
        String[] ids = res.getStringArray(R.array.language_publication_ids);
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equalsIgnoreCase(publicationId)) {
                return new ActionResolver(ids[i], res.getStringArray(R.array.language_codes)[i],
                        res.getStringArray(R.array.language_names)[i]);
            }
        }
        return new ActionResolver(publicationId, null, context.getString(R.string.app_name));
    }

    /** The chosen publication, for a screen. */
    public static ActionResolver create(android.app.Activity activity) {
        return getInstance(activity);
    }
}
