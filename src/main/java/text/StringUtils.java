/*
 * Joins strings with a separator, skipping null and empty parts.
 */
package text;

/** Text helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Joins the non-empty parts with the separator. */
    public static String appendStrings(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            // The separator goes only between kept parts: (", ", "a", "", null, "b") gives "a, b",
            // and input with no non-empty part gives an empty string.
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
