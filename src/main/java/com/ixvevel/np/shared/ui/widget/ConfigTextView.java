/*
 * A text view that copies its whole text to the clipboard on a double tap and shows that text in a
 * long toast.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ixvevel.np.core.widget.CoreTextView;

public class ConfigTextView extends CoreTextView {
    private final GestureDetector gestureDetector;

    public ConfigTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                String text = getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service nothing is copied and no toast is shown.
                if (clipboard==null){
                    return super.onDoubleTap(e);
                }
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getText().toString(), Toast.LENGTH_LONG).show();
                return super.onDoubleTap(e);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes only to the gesture detector and is reported as handled, so the base
        // class's own touch handling never runs.
        gestureDetector.onTouchEvent(event);
        return true;
    }

}
