/*
 * Builds the argument bundle for a sign-in screen from a source name and, when present, the
 * resolved publication's IDs and title.
 */
package ssobundles;

import android.os.Bundle;

import managers.ActionResolver;

/** The arguments of the sign-in screens. */
public final class SsoBundles {
    private SsoBundles() {
    }

    public static Bundle bundleFor(String source, ActionResolver resolver) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        // A null resolver yields a bundle holding only the source.
        if (resolver != null) {
            bundle.putString("pubID", resolver.publicationId);
            bundle.putString("langID", resolver.languageId);
            bundle.putString("title", resolver.title);
        }
        return bundle;
    }
}
