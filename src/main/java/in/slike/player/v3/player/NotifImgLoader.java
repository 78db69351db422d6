/*
 * Supplies the notification's large image and, when the notification is auto-colorized, a dominant
 * color taken from that image. getImageBmp takes the poster from the MediaConfig or, if it has
 * none, from the stream ConfigLoader holds for the config's id. loadImage caches one downloaded
 * bitmap keyed by its URL. Downloads finish asynchronously, so callers usually get null first. The
 * image arrives later, either through setColorAndBmp after palette generation or through the given
 * callback.
 */
package in.slike.player.v3.player;

import android.graphics.Bitmap;
import android.text.TextUtils;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

import imageloader.BitmapCallback;
import imageloader.ImageLoader;

import androidx.palette.graphics.Palette;

public class NotifImgLoader {
    /**
     * The one cached bitmap. strBmp is the URL it belongs to, and strLoadingBmp is the URL being
     * downloaded, or empty when none is.
     */
    private Bitmap bmp;
    private int defaultColor = 0;
    private int color = 0;
    private String strBmp = "";
    private String strLoadingBmp = "";

    private void createPaletteAsync(PlayerNotificationManager notifManager, Bitmap bmp) {
        Palette.Builder builder = new Palette.Builder(bmp);
        builder.maximumColorCount(2).setRegion(0, 0, 10, 10);

        builder.generate(palette -> {
            if(palette != null && notifManager != null) {
                color = palette.getDominantColor(defaultColor);
                notifManager.setColorAndBmp(color, bmp);
            } else if(notifManager != null) {
                // Without a palette, the default color is sent with the cached field bitmap, not
                // the bitmap passed in.
                notifManager.setColorAndBmp(defaultColor, this.bmp);
            }
        });
    }

    /**
     * Records url as the owner of an empty cache. If a real URL is passed, later requests for it
     * return null without downloading.
     */
    private void resetNotifImg(PlayerNotificationManager notifManager, String url) {
        strBmp = url;
        bmp = null;
        color = defaultColor;
        if(notifManager != null && notifManager.getAutoColorized()) {
            notifManager.setColor(defaultColor);
        }
    }

    public void clearData() {
        resetNotifImg(null, "");
        strLoadingBmp = "";
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public Bitmap getImageBmp(PlayerNotificationManager notifManager, MediaConfig mediaConfig, PlayerNotificationManager.BitmapCallback callback) {
        Bitmap poster = null;
        if (mediaConfig != null) {
            if (mediaConfig.getPoster() != null) {
                if (mediaConfig.getPoster() instanceof Bitmap) {
                    poster = (Bitmap) mediaConfig.getPoster();
                    // An inline Bitmap poster is returned as it is. notifManager must not be null
                    // here, because it is asked whether to colorize.
                    if (notifManager.getAutoColorized()) {
                        createPaletteAsync(notifManager, poster);
                    }
                } else if (mediaConfig.getPoster() instanceof String) {
                    poster = loadImage(notifManager, (String) mediaConfig.getPoster(), callback);
                }
            } else {
                Stream stream = ConfigLoader.get().getStream(mediaConfig.getId());
                if (stream != null) {
                    String sPoster = stream.getPoster();
                    poster = loadImage(notifManager, sPoster, callback);
                }
            }
        }
        return poster;
    }

    public Bitmap loadImage(PlayerNotificationManager notifManager, final String url, PlayerNotificationManager.BitmapCallback bitmapCallback) {
        // A request for the URL already being downloaded returns null at once, so repeated
        // refreshes start only one download.
        if (strLoadingBmp.equalsIgnoreCase(url)) {
            return null;
        }

        int netType = CoreUtilsBase.getMobileNetworkType(CoreUtilsBase.getLastContextUsingReflection());
        // No download starts when getMobileNetworkType reports 2 or 3.
        if (netType == 2 || netType == 3) {
            return null;
        }

        if(TextUtils.isEmpty(url)) {
            resetNotifImg(notifManager, "");
            return null;
        } else if (strBmp.equalsIgnoreCase(url)) {
            return bmp;
        }

        // A new URL drops the old bitmap first. The final return therefore gives null unless the
        // loader calls back synchronously.
        resetNotifImg(notifManager, "");

        strLoadingBmp = url;

        ImageLoader.with(CoreUtilsBase.getLastContextUsingReflection()).load(url).fetchBitmap(new BitmapCallback() {
            @Override
            public void onSuccess(final Bitmap data) {
                strLoadingBmp = "";
                if(data == null) {
                    resetNotifImg(notifManager, url);
                    return;
                } else {
                    bmp = data;
                    strBmp = url;
                    if (notifManager != null && notifManager.getAutoColorized()) {
                        createPaletteAsync(notifManager, bmp);
                    } else if(bitmapCallback != null) {
                        bitmapCallback.onBitmap(bmp);
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                strLoadingBmp = "";
                resetNotifImg(notifManager, "");

                // After a failure, the URL is marked as cached with no bitmap. Later calls for it
                // return null without retrying, until clearData or another URL replaces it.
                strBmp = url;
            }
        });
        return bmp;
    }
}
