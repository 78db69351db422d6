/*
 * Copies a resolver's publication id, language id and title into a Bundle of extras under fixed
 * keys.
 */
package params;

import android.os.Bundle;

import managers.ActionResolver;

/** Puts a publication's details into a Bundle of extras. */
public final class PublicationBundleHelper {

    public static final String KEY_PUBLICATION = "publicationInfo";
    public static final String KEY_LANGUAGE = "languageInfo";
    public static final String KEY_PUBLICATION_NAME = "publicationName";

    private PublicationBundleHelper() {
    }

    /** Returns the same bundle, filled. */
    public static Bundle putPublication(Bundle bundle, ActionResolver resolver) {
        // Writes into the bundle that was passed in rather than into a copy. A null field is
        // stored as a null value under its key.
        bundle.putString(KEY_PUBLICATION, resolver.publicationId);
        bundle.putString(KEY_LANGUAGE, resolver.languageId);
        bundle.putString(KEY_PUBLICATION_NAME, resolver.title);
        return bundle;
    }
}
