package nw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Slike SDK's image loader: {@code c_2.a.a(url).g(callback)} decodes the image at a URL
 * (http(s), file or content) off the main thread and answers on the main thread;
 * {@code c_2.a.b(context)} sets the context content URIs are read with.
 */
public final class c_2 {
    public static final c_2 a = new c_2();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private Context context;

    private c_2() {
    }

    public c_2 b(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    public Request a(String url) {
        return new Request(url, context);
    }

    /** One image load. */
    public static final class Request {
        private final String url;
        private final Context context;

        Request(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        public void g(a_2 callback) {
            EXECUTOR.execute(() -> {
                Bitmap bitmap = null;
                Exception error = null;
                try (InputStream in = open()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) error = new IllegalArgumentException("Not an image: " + url);
                } catch (Exception e) {
                    error = e;
                }
                Bitmap result = bitmap;
                Exception failure = error;
                if (callback == null) return;
                MAIN.post(() -> {
                    if (failure != null) callback.onError(failure);
                    else callback.onSuccess(result);
                });
            });
        }

        private InputStream open() throws Exception {
            Uri uri = Uri.parse(url);
            if ("content".equals(uri.getScheme()) && context != null) {
                return context.getContentResolver().openInputStream(uri);
            }
            return new URL(url).openStream();
        }
    }
}
