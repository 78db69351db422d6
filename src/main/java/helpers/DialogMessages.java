/*
 * Builds a SpannableString of a dialog message, with the typeface from FontManager spread over the
 * whole text; a null message becomes empty text.
 */
package helpers;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;

import utils.FontManager;

/** Dialog texts in the language's typeface. */
public final class DialogMessages {
    private DialogMessages() {
    }

    public static SpannableString styledText(Activity activity, String message) {
        SpannableString text = new SpannableString(message == null ? "" : message);
        // With no activity, or when no typeface is returned, the text comes back unstyled.
        android.graphics.Typeface typeface = activity == null ? null : FontManager.getTypeface(activity);
        if (typeface != null) {
            text.setSpan(new CustomTypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
