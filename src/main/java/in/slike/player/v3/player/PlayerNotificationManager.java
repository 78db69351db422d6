package in.slike.player.v3.player;

import android.graphics.Bitmap;

/**
 * The look of the player's media notification: its accent colour and large icon. When
 * auto-colorized, the colour is taken from the artwork (see NotifImgLoader).
 */
public class PlayerNotificationManager {
    /** Receives artwork that was loaded after the notification asked for it. */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    private final boolean autoColorized;
    private int color;
    private Bitmap largeIcon;

    public PlayerNotificationManager(boolean autoColorized) {
        this.autoColorized = autoColorized;
    }

    public boolean getAutoColorized() {
        return autoColorized;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorAndBmp(int color, Bitmap bitmap) {
        this.color = color;
        this.largeIcon = bitmap;
    }
}
