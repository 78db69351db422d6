package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixvevel.np.shared.R;

/**
 * Text view that toggles on click between a trimmed text ending in a down arrow and the full text
 * ending in an up arrow.
 */
public class LanguageFontExpandableTextView extends LanguageFontTextView {

    /** The maximum number of characters to show in collapsed mode */
    private int trimLength;

    /** When true, the trimmed text is shown */
    public boolean expanded = true;

    /** Text taken from setText that will be handled/managed by this class */
    private CharSequence originalText;

    /** Text displayed in collapsed mode */
    private CharSequence trimmedText;

    private BufferType bufferType;

    /** Text as passed to setText, before any arrow is added */
    private CharSequence rawText;

    public LanguageFontExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttributes =
                context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Defaults to 100 characters when the attribute is absent.
        trimLength = styledAttributes.getInt(R.styleable.ExpandableTextView_trimLength, 100);
        styledAttributes.recycle();

        // Text applied by the base constructor was handled before trimLength was read.
        if (rawText != null) {
            setText(rawText, bufferType);
        }

        setOnClickListener(v -> toggleExpanded(v));
    }


    /**
     * Get the text that should be displayed, depending on the @{code expanded} state of the View.
     */
    private CharSequence getDisplayableText() {
        return expanded ? trimmedText : originalText;
    }

    /**
     * Create a truncated version of the original text (based on trimLength) to display when the
     * @{code expanded} flag is set to true.
     */
    private CharSequence getTrimmedText() {
        if (originalText != null && originalText.length() > trimLength) {
            // For example, with trimLength 100 a 150-character text shows its first 100
            // characters, then "..... " and the arrow. toString drops any spans from the source
            // text.
            String appendToText = new SpannableStringBuilder(originalText, 0, trimLength).append("..... ").toString();
            SpannableStringBuilder s=new SpannableStringBuilder(appendToText);
            CharSequence span=createArrowSpan(R.drawable.down_arrow);
            s.append(span);
            return s;

        } else {
            return originalText;
        }
    }

    private SpannableString createArrowSpan(int drawableId){
        Drawable drawable = ContextCompat.getDrawable(getContext(),drawableId );
        drawable.setBounds( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Two spaces, but only the first is replaced by the image, leaving a space after the
        // arrow.
        SpannableString span= new SpannableString("  ");
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private CharSequence appendArrow(boolean doAppend, CharSequence text){

        if (doAppend) {
            // Trailing whitespace is trimmed and a single space is added before the up arrow.
            // Spans in the text are dropped by toString.
            String appendToText = new SpannableStringBuilder(text, 0, text.length()).toString().trim() + " ";
            SpannableStringBuilder s=new SpannableStringBuilder(appendToText);
            CharSequence span=createArrowSpan(R.drawable.s_up_arrow);
            s.append(span);
            return s;
        }else{
            return text;
        }

    }

    /** Toggle the expanded state of this view and change the text displayed. */
    private void toggleExpanded(View view) {
        expanded = !expanded;
        updateDisplayedText();
        requestFocusFromTouch();
    }

    /** Update the text that is displayed, based on the current state of the @{code expanded} field. */
    private void updateDisplayedText() {
        super.setText(getDisplayableText(), this.bufferType);
    }

    @Override public void setText(CharSequence text, BufferType type) {
        // The up arrow is added only to texts longer than trimLength, which are the only ones that
        // get trimmed.
        this.rawText = text;
        this.originalText = appendArrow(text != null && text.length()>trimLength,text);
        trimmedText = getTrimmedText();
        this.bufferType = type;
        updateDisplayedText();
    }

    @Override
    public void setTrimLength(int trim) {
        // Only stores the value. The displayed text is rebuilt on the next setText.
        this.trimLength = trim;
    }

}
