/*
 * Turns an image request and its display options into a cache key, answers from an LruCache when
 * it can, and otherwise joins or starts one BitmapRequest per key. The inFlight map groups every
 * ImageContainer waiting on a key into a Batch. A worker thread decodes, samples, crops, rounds
 * and fills the bitmap. The queue then calls deliverResponse or deliverError on the main thread,
 * which reach onLoaded or onFailed to cache the bitmap and notify every container in the batch.
 * inFlight is a plain HashMap: get, cancelRequest and those delivery callbacks all touch it on the
 * main thread.
 */
package com.ixvevel.np.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.RequestQueue;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import imageloading.ImageRequest;

/**
 * Loads images through a {@link RequestQueue}, decoded at the size asked for and kept in a memory
 * cache. Call {@link #get} on the main thread; listeners are called on the main thread. Requests
 * for the same image while one is in flight share it.
 */
public class ImageLoader {

    /** When true, image views show a new bitmap at once instead of fading it in. */
    public static boolean disableCrossFade = false;

    private final RequestQueue requestQueue;
    private final LruCache<String, Bitmap> cache;
    private final HashMap<String, Batch> inFlight = new HashMap<>();

    public ImageLoader(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        // The cache budget is an eighth of the maximum heap, in bytes, capped to fit an int; for
        // example a 256 MB heap gives 32 MB.
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes entries in bytes so they are measured in the same unit as maxBytes.
                return value.getByteCount();
            }
        };
    }

    /** Gets the result of a load: the bitmap once there, and the request it answers. */
    public interface ImageListener {
        void onErrorResponse(VolleyError error);

        /**
         * isImmediate is true when called from inside {@link #get}: with the cached bitmap, or
         * with none while the load runs.
         */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /** One caller's hold on a load. */
    public class ImageContainer {
        private Bitmap bitmap;
        private final ImageRequest request;
        /**
         * Null for containers served from the cache, so cancelRequest does nothing for them.
         */
        private final String cacheKey;
        private final ImageListener listener;

        ImageContainer(Bitmap bitmap, ImageRequest request, String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.request = request;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public ImageRequest getRequest() {
            return request;
        }

        /** Stops this caller's load; the network request is canceled when no one else waits. */
        public void cancelRequest() {
            Batch batch = cacheKey != null ? inFlight.get(cacheKey) : null;
            // Only the last waiter leaving cancels the network request and removes the batch, so a
            // later get for the key starts a new load.
            if (batch != null && batch.containers.remove(this) && batch.containers.isEmpty()) {
                batch.request.cancel();
                inFlight.remove(cacheKey);
            }
        }
    }

    /**
     * Loads the image of request, at most maxWidth x maxHeight (0 = any; the request's own size
     * wins when set). round crops it to a circle, cropping crops it to the maxWidth:maxHeight
     * shape, baseColor (when not 0) fills behind transparent parts. skipCache loads it again even
     * when the memory cache holds it.
     */
    public ImageContainer get(ImageRequest request, ImageListener listener, int maxWidth, int maxHeight,
                              ImageView.ScaleType scaleType, boolean skipCache, int flags, Context context,
                              boolean round, boolean cropping, int baseColor) {
        if (request.width > 0) {
            maxWidth = request.width;
        }
        if (request.height > 0) {
            maxHeight = request.height;
        }
        // Every option that can change the result is part of the key, so one URL at two sizes is
        // cached twice. For example a.png at 100x50 might give
        // a.png#W100#H50#SCENTER_CROP#F0#Rfalse#Cfalse#B0#Dnull.
        String key = request.url + "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType + "#F" + flags
                + "#R" + round + "#C" + cropping + "#B" + baseColor + "#D" + request.decodeConfig;
        // skipCache only skips this read; onLoaded still stores the newly loaded bitmap under the
        // key.
        Bitmap cached = skipCache ? null : cache.get(key);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, request, null, null);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, request, key, listener);
        // Called at once with a null bitmap so the caller can show a placeholder before the load
        // ends.
        listener.onResponse(container, true);
        Batch batch = inFlight.get(key);
        // A skipCache call also joins a load already in flight for the key instead of starting
        // another.
        if (batch == null) {
            batch = new Batch(new BitmapRequest(request, key, maxWidth, maxHeight, round, cropping, baseColor));
            inFlight.put(key, batch);
            requestQueue.add(batch.request);
        }
        batch.containers.add(container);
        return container;
    }

    private static final class Batch {
        final BitmapRequest request;
        final List<ImageContainer> containers = new ArrayList<>();

        Batch(BitmapRequest request) {
            this.request = request;
        }
    }

    private void onLoaded(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
        // Removing the batch means a later get hits the cache; each waiter is then told with
        // isImmediate false.
        Batch batch = inFlight.remove(key);
        if (batch != null) {
            for (ImageContainer container : batch.containers) {
                container.bitmap = bitmap;
                container.listener.onResponse(container, false);
            }
        }
    }

    private void onFailed(String key, VolleyError error) {
        // Nothing is cached on failure, and the batch is removed, so the next get tries the
        // network again.
        Batch batch = inFlight.remove(key);
        if (batch != null) {
            for (ImageContainer container : batch.containers) {
                container.listener.onErrorResponse(error);
            }
        }
    }

    /** Fetches and decodes one image. */
    private final class BitmapRequest extends Request<Bitmap> {
        private final String key;
        private final Bitmap.Config config;
        private final int maxWidth;
        private final int maxHeight;
        private final boolean round;
        private final boolean cropping;
        private final int baseColor;

        BitmapRequest(ImageRequest image, String key, int maxWidth, int maxHeight, boolean round,
                      boolean cropping, int baseColor) {
            // No error listener is passed, since deliverError is overridden to route errors to
            // onFailed.
            super(image.url, null);
            this.key = key;
            this.config = image.decodeConfig != null ? image.decodeConfig : Bitmap.Config.ARGB_8888;
            // Integer.MAX_VALUE is treated as no limit, the same as 0.
            this.maxWidth = maxWidth == Integer.MAX_VALUE ? 0 : maxWidth;
            this.maxHeight = maxHeight == Integer.MAX_VALUE ? 0 : maxHeight;
            this.round = round;
            this.cropping = cropping;
            this.baseColor = baseColor;
            // LOW so image loads wait behind the queue's higher-priority work.
            setPriority(Priority.LOW);
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            byte[] data = response.data;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            if (maxWidth > 0 || maxHeight > 0) {
                // The first decode reads only the dimensions.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                // Doubles the sample while one more halving would still keep every limited side at
                // or above its limit. For 4000x3000 with a 1000x1000 limit, sample 2 gives
                // 2000x1500; sample 4 would give a 750 height, so the image is decoded at
                // 2000x1500.
                while ((maxWidth <= 0 || options.outWidth / (sample * 2) >= maxWidth)
                        && (maxHeight <= 0 || options.outHeight / (sample * 2) >= maxHeight)) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
                options.inJustDecodeBounds = false;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Bytes that are not a decodable image become a ParseError, which reaches onFailed.
            if (bitmap == null) {
                return Response.error(new ParseError(response));
            }
            // Shape cropping needs both limits, and runs before the circle cut, which then uses
            // the shorter side of the cropped bitmap.
            if (cropping && maxWidth > 0 && maxHeight > 0) {
                bitmap = cropToShape(bitmap, maxWidth, maxHeight);
            }
            if (round) {
                bitmap = toCircle(bitmap);
            }
            if (baseColor != 0) {
                Bitmap filled = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(filled);
                // Paints the colour over the whole canvas and then draws the bitmap on top, so
                // transparent pixels show the colour; the result is always ARGB_8888.
                canvas.drawColor(baseColor);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap = filled;
            }
            return Response.success(bitmap, response);
        }

        @Override
        protected void deliverResponse(Response<Bitmap> response) {
            onLoaded(key, response.getResult());
        }

        @Override
        public void deliverError(VolleyError error) {
            onFailed(key, error);
        }
    }

    /** The largest centred part of bitmap with the shape width:height. */
    private static Bitmap cropToShape(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Compares aspect ratios with long products to avoid int overflow. For a 400x300 bitmap
        // and a 1:1 shape, 400 > 300, so the width becomes 300, taken from x = 50.
        if ((long) w * height > (long) h * width) {
            int newWidth = (int) ((long) h * width / height);
            return Bitmap.createBitmap(bitmap, (w - newWidth) / 2, 0, Math.max(1, newWidth), h);
        }
        int newHeight = (int) ((long) w * height / width);
        return Bitmap.createBitmap(bitmap, 0, (h - newHeight) / 2, w, Math.max(1, newHeight));
    }

    private static Bitmap toCircle(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(out);
        // Shifts the canvas so the bitmap's centre square lands on out. For 200x100 the size is
        // 100 and the shift is -50, so the circle drawn at (100, 50) with radius 50 fills out; its
        // corners stay transparent.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return out;
    }
}
