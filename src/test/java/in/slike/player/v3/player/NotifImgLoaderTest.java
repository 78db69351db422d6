/*
 * Tests NotifImgLoader, which supplies artwork for the player notification. A bitmap poster is
 * returned directly and, when colourising is on, passed with a colour to setColorAndBmp. A poster
 * URL is loaded in the background, delivered once to the callback and cached; on a slow mobile
 * network the load is skipped. manager records what reaches setColorAndBmp, network sets the
 * connection type through a Robolectric shadow, and await idles the main looper until a condition
 * holds.
 */
package in.slike.player.v3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import in.slike.player.v3core.configs.MediaConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Notification artwork: poster bitmaps, loaded poster URLs, palette colour. */
@RunWith(RobolectricTestRunner.class)
public class NotifImgLoaderTest {
    private Context ctx;
    private final List<Integer> colors = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Each test starts on Wi-Fi so that URL loads go ahead unless a test changes the network.
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private PlayerNotificationManager manager(boolean autoColorized) {
        // The override records each colour and bitmap instead of changing a notification.
        return new PlayerNotificationManager(autoColorized) {
            @Override
            public void setColorAndBmp(int color, Bitmap bitmap) {
                colors.add(color);
                bitmaps.add(bitmap);
            }
        };
    }

    /**
     * await polls every 5 ms, idling the main looper so posted callbacks run, and fails after 5
     * seconds.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * The helper writes an 8x8 blue PNG to the cache directory and returns its file URI.
     */
    private String imageFile() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        File file = new File(ctx.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    @Test
    public void aBitmapPosterIsUsedAsItIsAndColoursTheNotification() throws Exception {
        Bitmap poster = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        poster.eraseColor(Color.RED);
        NotifImgLoader loader = new NotifImgLoader();
        // The same bitmap object is returned, and with colourising on, setColorAndBmp later
        // receives it too.
        assertSame(poster, loader.getImageBmp(manager(true), new MediaConfig("m1").setPoster(poster), null));
        await(() -> !colors.isEmpty());
        assertSame(poster, bitmaps.get(0));
    }

    @Test
    public void aPosterUrlIsLoadedOnceAndKept() throws Exception {
        String url = imageFile();
        NotifImgLoader loader = new NotifImgLoader();
        List<Bitmap> delivered = new ArrayList<>();
        PlayerNotificationManager plain = manager(false);
        // The first call returns null and starts the load; the delivered list must end with
        // exactly one bitmap.
        assertNull(loader.loadImage(plain, url, delivered::add));
        // the same URL while it loads
        assertNull(loader.loadImage(plain, url, delivered::add));
        await(() -> !delivered.isEmpty());
        assertEquals(1, delivered.size());
        // Once loaded, the same URL returns the cached bitmap, the same object that was delivered.
        assertSame(delivered.get(0), loader.loadImage(plain, url, delivered::add));
        // An empty URL returns null.
        assertNull(loader.loadImage(plain, "", delivered::add));
    }

    @Test
    public void slowNetworksSkipTheLoad() throws Exception {
        // An EDGE mobile connection counts as slow: the call returns null, and nothing is
        // delivered even after a pause and an idled looper.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        NotifImgLoader loader = new NotifImgLoader();
        List<Bitmap> delivered = new ArrayList<>();
        assertNull(loader.loadImage(manager(false), imageFile(), delivered::add));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delivered.isEmpty());
    }
}
