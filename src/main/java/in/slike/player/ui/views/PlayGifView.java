package in.slike.player.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The list row's animation view (ListItemAdapter); it shows the image it is given. */
public class PlayGifView extends AppCompatImageView {
    public PlayGifView(Context context) {
        super(context);
    }

    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
