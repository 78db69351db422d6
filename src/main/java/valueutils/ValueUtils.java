package valueutils;

import java.util.Collection;

/** Picks values out of loosely typed data. */
public final class ValueUtils {
    private ValueUtils() {
    }

    /** The first non-empty text in the value (a text, or a collection of them), or null. */
    public static String findNonEmptyValue(Object value) {
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                String found = findNonEmptyValue(o);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (value == null) {
            return null;
        }
        String text = value.toString();
        return text.isEmpty() ? null : text;
    }
}
