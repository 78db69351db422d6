/*
 * Loads images in two steps: a Builder made from a context creates a Request, which collects an
 * optional target size and scale type. The load starts only when the Request is handed an
 * ImageView or a callback. Each load runs on a shared two-thread pool, which opens, decodes and
 * resizes the image, then posts the bitmap or the exception to the main thread. The ImageView path
 * keeps only a weak reference and ignores failures.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Slike SDK's image loader: {@code ImageLoader.with(context).load(url)} decodes the image at a
 * URL (http(s), file or content) off the main thread, optionally resizes it, and hands it to an
 * ImageView or a callback on the main thread. {@code INSTANCE.with}, {@code instance.with} and
 * {@code from} are the same entry.
 */
public final class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();
    public static final ImageLoader instance = INSTANCE;
    /**
     * Two threads, so at most two downloads or decodes run at once and further loads wait in the
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static Builder from(Context context) {
        return with(context);
    }

    /** Holds the context content URIs are read with. */
    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            // Only the application context is kept, so no activity is held while a load waits.
            // With a null context, content URIs go to java.net.URL, which cannot open them, so
            // they end in onError.
            this.context = context == null ? null : context.getApplicationContext();
        }

        public Request load(String url) {
            return new Request(context, url);
        }
    }

    /** One load; nothing starts until {@code into}, {@code fetchBitmap} or {@code setCallback}. */
    public static final class Request {
        private final Context context;
        private final String url;
        /**
         * Zero in either dimension, the default, means no resizing.
         */
        private int width, height;
        private ImageView.ScaleType scaleType;

        Request(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Request resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Request scaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public void into(ImageView view) {
            WeakReference<ImageView> ref = new WeakReference<>(view);
            into(new BitmapCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    ImageView v = ref.get();
                    // The view may have been collected while the image loaded; in that case the
                    // result is dropped.
                    if (v == null) return;
                    if (scaleType != null) v.setScaleType(scaleType);
                    v.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }

        public void into(BitmapCallback callback) {
            EXECUTOR.execute(() -> {
                Bitmap bitmap = null;
                Exception error = null;
                try (InputStream in = open()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data that is not an image; that case becomes
                    // an error, so onSuccess never gets a null bitmap.
                    if (bitmap == null) error = new IllegalArgumentException("Not an image: " + url);
                    else bitmap = sized(bitmap);
                } catch (Exception e) {
                    error = e;
                }
                Bitmap result = bitmap;
                Exception failure = error;
                // The load still runs without a callback; only the delivery is skipped.
                if (callback == null) return;
                MAIN.post(() -> {
                    if (failure != null) callback.onError(failure);
                    else callback.onSuccess(result);
                });
            });
        }

        public void fetchBitmap(BitmapCallback callback) {
            into(callback);
        }

        public void setCallback(ImageCallback callback) {
            into(callback);
        }

        private InputStream open() throws Exception {
            if (url == null || url.isEmpty()) throw new IllegalArgumentException("No image URL");
            Uri uri = Uri.parse(url);
            // Only content URIs use the content resolver; http, https and file URLs go through
            // java.net.URL.
            if ("content".equals(uri.getScheme()) && context != null) {
                return context.getContentResolver().openInputStream(uri);
            }
            return new URL(url).openStream();
        }

        /** CENTER_CROP fills width x height and cuts the rest; any other type fits inside it. */
        private Bitmap sized(Bitmap src) {
            if (width <= 0 || height <= 0) return src;
            // Example: a 400x200 source with a 100x100 target gives sx 0.25 and sy 0.5.
            // CENTER_CROP takes 0.5, scales to 200x100 and cuts from x 50 to a 100x100 centre,
            // while the fit path takes 0.25 and returns 100x50.
            float sx = (float) width / src.getWidth(), sy = (float) height / src.getHeight();
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                float s = Math.max(sx, sy);
                // Math.max(1, ...) stops a tiny rounded size from requesting a zero-size bitmap,
                // which createScaledBitmap rejects.
                Bitmap scaled = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * s)), Math.max(1, Math.round(src.getHeight() * s)), true);
                int x = Math.max(0, (scaled.getWidth() - width) / 2), y = Math.max(0, (scaled.getHeight() - height) / 2);
                // The min calls keep the crop inside the image when rounding leaves the scaled
                // image a pixel smaller than the target.
                return Bitmap.createBitmap(scaled, x, y, Math.min(width, scaled.getWidth()), Math.min(height, scaled.getHeight()));
            }
            float s = Math.min(sx, sy);
            return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * s)), Math.max(1, Math.round(src.getHeight() * s)), true);
        }
    }
}
