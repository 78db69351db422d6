/*
 * Checks the trim-and-toggle text of LanguageFontExpandableTextView and that ConfigTextView copies
 * its text on a double tap. It also checks the placeholders the image views show before any load
 * completes.
 */
package com.ixvevel.np.shared.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import com.ixvevel.np.core.widget.CustomImageView;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.widget.image.GlideImageView;
import com.ixvevel.np.shared.ui.widget.image.LanguageCircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Fills a char array of n zero chars and swaps each for a, so repeat(3) is aaa.
     */
    private static String repeat(int n) {
        return new String(new char[n]).replace('\0', 'a');
    }

    /**
     * Asserts that exactly one ImageSpan covers the character at index and starts there, then
     * returns the drawable resource that span was made from.
     */
    private static int arrowAt(CharSequence text, int index) {
        ImageSpan[] spans = ((Spanned) text).getSpans(index, index + 1, ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(index, ((Spanned) text).getSpanStart(spans[0]));
        return shadowOf(spans[0].getDrawable()).getCreatedFromResId();
    }

    @Test
    public void expandableTextTrimsAndTogglesOnClick() {
        LanguageFontExpandableTextView view =
                new LanguageFontExpandableTextView(activity, Robolectric.buildAttributeSet().build());
        view.setText(repeat(150));
        CharSequence trimmed = view.getText();
        // The default trim keeps 100 characters and adds five dots and three spaces, 108 in all;
        // the arrow sits on the middle space, at 100 + 5 + 1 = 106.
        assertEquals(repeat(100) + ".....   ", trimmed.toString());
        assertEquals(R.drawable.down_arrow, arrowAt(trimmed, 106));

        view.performClick();
        CharSequence full = view.getText();
        // Expanded, the full 150 characters get only the three spaces, and the up arrow sits on
        // the middle one, at 151.
        assertEquals(repeat(150) + "   ", full.toString());
        assertEquals(R.drawable.s_up_arrow, arrowAt(full, 151));

        view.performClick();
        // A second click collapses the text back to the 108-character form.
        assertEquals(108, view.getText().length());

        view.setText("short text");
        // Text within the trim length is left as it is, with no suffix.
        assertEquals("short text", view.getText().toString());
    }

    @Test
    public void expandableTextTakesItsTrimLengthFromXmlAndSetter() {
        LanguageFontExpandableTextView view = new LanguageFontExpandableTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.trimLength, "20").build());
        view.setText(repeat(30));
        // A trimLength of 20 from XML gives 20 + 8 = 28 characters.
        assertEquals(repeat(20) + ".....   ", view.getText().toString());

        view.setTrimLength(10);
        // The setter does not re-trim the current text, which keeps its 28 characters; only the
        // next setText uses 10, giving 18.
        assertEquals(28, view.getText().length());
        view.setText(repeat(30));
        assertEquals(repeat(10) + ".....   ", view.getText().toString());
    }

    @Test
    public void configTextCopiesItsTextOnDoubleTap() {
        ConfigTextView view = new ConfigTextView(activity, Robolectric.buildAttributeSet().build());
        view.setText("cfg-123");
        // Two taps, each 10 ms long and starting 100 ms apart, make a double tap; idling the main
        // looper runs the pending work before the clipboard and the toast are checked.
        assertTrue(view.onTouchEvent(event(0, MotionEvent.ACTION_DOWN)));
        view.onTouchEvent(event(10, MotionEvent.ACTION_UP));
        view.onTouchEvent(event(100, MotionEvent.ACTION_DOWN));
        view.onTouchEvent(event(110, MotionEvent.ACTION_UP));
        shadowOf(Looper.getMainLooper()).idle();

        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("Copied Text", clip.getDescription().getLabel().toString());
        assertEquals("cfg-123", clip.getItemAt(0).getText().toString());
        assertEquals("cfg-123", ShadowToast.getTextOfLatestToast());
    }

    private static MotionEvent event(long time, int action) {
        // Each event has a down time of 0, sits at 10, 10 and has no meta state.
        return MotionEvent.obtain(0, time, action, 10f, 10f, 0);
    }

    @Test
    public void glideViewsShowThePlaceholderWhileLoading() {
        int placeholder = R.drawable.image_placeholder;
        LanguageImageView image = new LanguageImageView(activity, null);
        // Right after the call, before any load finishes, the placeholder is showing.
        image.setImageUrl("file:///nowhere/a.png");
        assertEquals(placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());

        LanguageCircleImageView circle = new LanguageCircleImageView(activity, null);
        // With an empty URL, the circle view shows the placeholder it was given.
        circle.loadImageWithPlaceholder("", R.drawable.down_arrow);
        assertEquals(R.drawable.down_arrow, shadowOf(circle.getDrawable()).getCreatedFromResId());

        GlideImageView frame = new GlideImageView(activity, null);
        frame.setHeightRatio(0.5f);
        frame.setImageUrl("file:///nowhere/b.png");
        // GlideImageView holds its image in a single CustomImageView child, which shows the
        // placeholder.
        assertEquals(1, frame.getChildCount());
        CustomImageView inner = (CustomImageView) frame.getChildAt(0);
        assertEquals(placeholder, shadowOf(inner.getDrawable()).getCreatedFromResId());

        // After the activity finishes, a new view sets no drawable at all.
        activity.finish();
        LanguageImageView late = new LanguageImageView(activity, null);
        late.setImageUrl("file:///nowhere/c.png");
        assertNull(late.getDrawable());
    }
}
