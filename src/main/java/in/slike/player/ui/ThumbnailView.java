/*
 * Shows a thumbnail preview above a seek bar. init reads the stream's preview metadata and the
 * network state, and decides whether previews are on and how many sprite pages exist. getImage
 * starts a chained download of those pages, and updatePreview moves the preview box over the seek
 * thumb and crops the thumbnail for the current time from a downloaded page. Each page that loads
 * appends its bitmap and requests the next one, until totalImgPages is reached. A lock flag stops
 * a second chain from starting, and a generation counter, bumped by resetPreviewParams, drops
 * callbacks from an earlier stream.
 */
package in.slike.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.PlayerConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import imageloader.BitmapCallback;
import imageloader.ImageLoader;

class ThumbnailView {

    /**
     * The tile URL is the stream's own tile base followed by the page index, so base B and page 3
     * give B3.jpg.
     */
    private static String URL_API_FORMAT = "%s%d.jpg";
    /**
     * Fallback URL: the config preview base, two two-character slices of the lowercased media id,
     * the full id, then the page index.
     */
    private static String PREVIEW_URL_FORMAT = "%s/%s/%s/%s/sprite/imagestile-%d.jpg";
    private TextView tvPreviewTime;
    private ImageView imgSeekPreview;
    private SeekBar seekBar;
    private RelativeLayout layoutPreview;
    private Stream currStream;
    private String slikeMediaID;
    /**
     * previewMode starts at 2 and is replaced by the player config in init. currentTiledIndex
     * counts the pages already appended and is also the index requested next.
     */
    private int previewMode = 2, currentTiledIndex = 0;
    private boolean previewEnabled = false;
    /**
     * Number of sprite pages, set in init from the count of time entries. Downloads stop once
     * currentTiledIndex reaches it.
     */
    private int totalImgPages = 1;
    private int xPos = -1;
    /**
     * Set once page 0 of the current generation loads. While it is false, getImage may start the
     * chain.
     */
    private boolean isTileFetched = false;
    /**
     * Downloaded sprite pages. Each page is requested only after the previous one succeeds, so a
     * page's position in this list equals its page index.
     */
    private ArrayList<Bitmap> bitmapsList = new ArrayList<>();
    /**
     * True after any page has arrived. showHidePreview does nothing until then.
     */
    private boolean isTileImageDownloaded = false;
    /**
     * Held while page 0 is in flight, so repeated getImage calls do not start parallel chains.
     */
    private AtomicBoolean lock = new AtomicBoolean();
    /**
     * Bumped by resetPreviewParams. Download callbacks compare their captured value against it and
     * ignore results that belong to an older stream.
     */
    private int fetchGeneration = 0;
    /**
     * Preview time entries from the stream metadata, in their original order. The position of an
     * entry is its thumbnail index.
     */
    private int[] arr;
    private Context context;

    public ThumbnailView(Context context) {
        this.context = context;
    }

    /**
     * Copies the list into a primitive array. A null element would throw on unboxing.
     */
    private int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = integers.get(i);
        }
        return ret;
    }


    /**
     * Loads one sprite page asynchronously and, on success, appends it and asks for the next page,
     * so pages arrive in order 0, 1, 2 and so on. The generation captured here makes callbacks
     * started before the last resetPreviewParams do nothing. Exceptions thrown while setting up
     * the load are swallowed.
     */
    private void fetchTileImage(String url, final int index) {
        if (bitmapsList == null)
            bitmapsList = new ArrayList<Bitmap>();
        final int generation = fetchGeneration;
        try {
            ImageLoader.INSTANCE.with(CoreUtilsBase.getLastContextUsingReflection()).load(url).scaleType(ImageView.ScaleType.CENTER_CROP).into(new BitmapCallback() {
                @Override
                public void onError(Exception e) {
                    // Only a failed page 0 releases the lock. If a later page fails, the chain
                    // simply ends and the pages already held are kept.
                    if (index == 0 && generation == fetchGeneration)
                        lock.set(false);
                    if (ConfigLoader.showLogs && e != null)
                        e.printStackTrace();
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null && generation == fetchGeneration) {

                        // Clearing lock only after page 0 succeeds lets getImage start the chain
                        // once. If page 0 fails, onError clears lock and isTileFetched stays false,
                        // so a later getImage call starts the chain again.
                        if (index == 0) {
                            isTileFetched = true;
                            lock.set(false);
                        }
                        isTileImageDownloaded = true;
                        bitmapsList.add(bitmap);
                        currentTiledIndex++;
                        // Chain the download of the next tile page
                        getImagesByIndex(currentTiledIndex);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Linear scan that returns the first position holding t, or -1 when t is absent or arr is
     * empty.
     */
    private int findIndex(int arr[], int t) {

        int len = arr.length;
        int index = -1;

        for (int i = 0; i < len; i++) {
            if (arr[i] == t)
                return i;
        }

        // element not found
        return index;
    }

    /**
     * Example: 5 rows by 5 columns hold 25 thumbnails per page, so index 57 maps to page 2, and
     * the method returns bitmapsList.get(2) if three pages are loaded. Missing metadata or a zero
     * rows*columns throws inside the try and yields null.
     */
    private Bitmap getBitmapFromList(int index) {
        try {
            Bitmap bitmap = null;
            if (bitmapsList != null && bitmapsList.size() > 0) {
                // Each page holds rows*columns thumbnails; -1 from findIndex counts as page 0.
                // When the page has not arrived yet, this returns null.
                int page = Math.max(0, index) / (currStream.getSlikeMediaPreview().getRows() * currStream.getSlikeMediaPreview().getColumns());
                if (page < bitmapsList.size())
                    bitmap = bitmapsList.get(page);
            }
            return bitmap;
        } catch (Exception e) {
            if (ConfigLoader.showLogs)
                e.printStackTrace();
        }

        return null;
    }

    /**
     * Example: with 5 columns, 5 rows and 160x90 thumbnails, imageIndex 57 gives idx 7, row 1 and
     * column 2, so the crop starts at (320, 90). A null bitmap makes createBitmap throw, which
     * updateSeekBarPreview catches.
     */
    private void getThumbnailFromTiledImage(Bitmap bitmap, int imageIndex) {
        // Locate the thumbnail's cell inside the tile image and crop it out
        int idx = imageIndex % (currStream.getSlikeMediaPreview().getRows() * currStream.getSlikeMediaPreview().getColumns());
        double row = Math.ceil(idx / currStream.getSlikeMediaPreview().getColumns());
        double col = (idx % currStream.getSlikeMediaPreview().getColumns());
        int posX = (int)(col * currStream.getSlikeMediaPreview().getThumbWidth());
        int posY = (int)(row * currStream.getSlikeMediaPreview().getThumbHight());
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, posX, posY, currStream.getSlikeMediaPreview().getThumbWidth(), currStream.getSlikeMediaPreview().getThumbHight());
        imgSeekPreview.setImageBitmap(bitmap1);
    }

    private int nearestImageIndex(int value, int[] list) {
        return CoreUtilsBase.findClosest(list, value);
    }

    /**
     * Maps a time in seconds to a thumbnail: it takes the value CoreUtilsBase.findClosest returns
     * for sec from arr, finds where that value sits in arr, then picks that index's page and crops
     * it. A null arr throws here, and the caller catches it.
     */
    private void processTileBitmap(int sec, int[] arr) {
        int nearest = nearestImageIndex(sec, arr);
        int index = findIndex(arr, nearest);
        Bitmap bitmap = getBitmapFromList(index);
        getThumbnailFromTiledImage(bitmap, index);
    }

    /**
     * Rounds to the nearest second and clamps negative values to zero. For example, 3,725,400
     * gives 1:02:05 and 59,600 gives 01:00. Hours appear only when they are non-zero.
     */
    private String stringForTime(long timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        long totalSeconds = (timeMs < 0 ? 0 : timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Starts the page chain only once position passes 10000 and page 0 has not loaded for this
     * generation. The lock makes further calls return early until page 0 succeeds or fails.
     */
    void getImage(long position) {
        if (!isTileFetched) {
            if (position > 10000) {
                try {
                    if (lock.get()) {
                        return;
                    }
                    lock.set(true);
                    int currentTileIndex = 0;
                    getImagesByIndex(currentTileIndex);
                } catch (Exception e) {
                    if (ConfigLoader.showLogs)
                        e.printStackTrace();
                    // A failure while building the first request, such as a media id shorter than
                    // six characters, turns previews off.
                    previewEnabled = false;
                }
            }
        }
    }

    /**
     * Builds the URL for page index and fetches it only while fewer than totalImgPages pages are
     * held. An empty id turns previews off.
     */
    void getImagesByIndex(int index) {

        if (TextUtils.isEmpty(slikeMediaID)) {
            previewEnabled = false;
            return;
        }
        String smaid = slikeMediaID.toLowerCase(Locale.getDefault());

        // Needs an id of at least six characters. For example, the id ab12cd34 gives path1 12 and
        // path2 cd.
        String path1 = smaid.substring(2, 4);
        String path2 = smaid.substring(4, 6);
        String imgUrl;
        // The stream's own tile base takes priority. The config preview base is used only when
        // that base is absent or empty.
        if (currStream != null && currStream.getSlikeMediaPreview() != null && !TextUtils.isEmpty(currStream.getSlikeMediaPreview().getTileImageUrl())) {
            imgUrl = String.format(URL_API_FORMAT, currStream.getSlikeMediaPreview().getTileImageUrl(), index);
        } else {
            imgUrl = String.format(PREVIEW_URL_FORMAT, ConfigLoader.get().getConfig().getThumbPreviewUrl(), path1, path2, smaid, index);
        }
        // Compares the pages already held, not the requested index, against the page count. This
        // is what ends the chain.
        if (currentTiledIndex < totalImgPages) {
            fetchTileImage(imgUrl, index);
        }

    }

    /**
     * Must run before getImage, because it sets the id, stream and page count that the URLs depend
     * on. An early return leaves arr and totalImgPages as they were.
     */
    void init(Stream stream, String id) {

        this.currStream = stream;
        this.slikeMediaID = id;

        PlayerConfig playerConfig = ConfigLoader.get().getPlayerConfig();
        if (playerConfig != null) {
            previewMode = playerConfig.getPreviewMode();
            int nw = CoreUtilsBase.getNetworkType(context);
            // Preview mode 0, or network types 2 and 3, turn previews off without reading the
            // metadata.
            if (previewMode == 0 || nw == 2 || nw == 3) {
                previewEnabled = false;
                return;

            }

            // If none of these conditions hold, previewEnabled keeps its previous value, which
            // resetPreviewParams sets to false.
            if (nw == 4 || CoreUtilsBase.isOnWifi(context) || previewMode == 0 || previewMode == 1) {
                previewEnabled = true;
            }


            if (stream != null && stream.getSlikeMediaPreview() != null && stream.getSlikeMediaPreview().getTimeCounts() != null) {
                List<Integer> l = stream.getSlikeMediaPreview().getTimeCounts();
                if (l != null && l.size() > 0) {

                    // Pages needed to hold every time entry, rounded up: 60 entries on a 5x5 grid
                    // give ceil(2.4) = 3.
                    totalImgPages = (int) Math.ceil((l.size() / (double) (stream.getSlikeMediaPreview().getRows() * stream.getSlikeMediaPreview().getColumns())));
                    arr = convertIntegers(l);
                }
            } else {
                previewEnabled = false;
            }
        } else {
            previewEnabled = false;
        }
    }

    /**
     * Must be called before updatePreview, which uses these views without null checks.
     */
    public void initUI(TextView tvTimePreview, ImageView imageView, SeekBar seekBar, RelativeLayout layoutPreview) {

        this.tvPreviewTime = tvTimePreview;
        this.imgSeekPreview = imageView;
        this.layoutPreview = layoutPreview;
        this.seekBar = seekBar;
    }


    /**
     * Returns the object to its state before init, ready for a new stream. Bumping the generation
     * makes any download still in flight discard its result instead of adding a page from the old
     * stream.
     */
    void resetPreviewParams() {

        // totalImgPages keeps its value here.
        fetchGeneration++;
        lock.set(false);
        currentTiledIndex = 0;
        isTileFetched = false;
        if (bitmapsList != null)
            bitmapsList.clear();
        arr = null;
        previewEnabled = false;
        isTileImageDownloaded = false;
        xPos = -1;
        currStream = null;
        slikeMediaID = "";
    }

    // callVisibility - a View visibility constant
    void showHidePreview(int callVisibility) {
        // The preview stays hidden until previews are enabled and at least one page has arrived.
        // Visibility is written only when it changes.
        if (!previewEnabled) {
            return;
        }

        if (!isTileImageDownloaded) {
            return;
        }
        if (layoutPreview != null && layoutPreview.getVisibility() != callVisibility) {
            layoutPreview.setVisibility(callVisibility);
        }
    }

    /**
     * position is divided by 1000 for the thumbnail lookup and formatted as a time for the label.
     * tvPreviewTime is used outside any try, so it must already be set.
     */
    void updatePreview(int position) {
        if (previewEnabled) {
            updateSeekBarPreview(position);
            tvPreviewTime.setText(stringForTime(position));
        }
    }

    void updateSeekBarPreview(int position) {
        try {
            int time = position / 1000;
            Rect rect = seekBar.getThumb().getBounds();
            // Centres the box 10 pixels right of the thumb centre, then clamps it to the screen. A
            // thumb centre of 100 with a 200-wide box gives px 10, and a centre of 50 gives -40,
            // which is clamped to 0.
            xPos = rect.centerX() + 10;
            int x = xPos;
            int px = x - (layoutPreview.getWidth() / 2);
            if (px < 0)
                px = 0;
            else if (px >= CoreUtilsBase.getDeviceWidth() - layoutPreview.getWidth())
                px = CoreUtilsBase.getDeviceWidth() - layoutPreview.getWidth();

            layoutPreview.setX(px);
            // With no page downloaded yet, only the box moves and the image is left unchanged.
            if (bitmapsList != null && bitmapsList.size() > 0) {
                processTileBitmap(time, arr);
            }
        } catch (Exception e) {
            if (ConfigLoader.showLogs) {
                e.printStackTrace();
            }
        }


    }
}
