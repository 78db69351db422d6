/*
 * Drives SLSeekBar with a recording callback to check the elapsed/total time label and the calls
 * made when the thumb is released. It then points ThumbnailView at a local MockWebServer that
 * serves generated PNG sprite pages, and checks which page URLs are requested and which cell is
 * shown for a given time. The sprites are built in memory, and each 10 px cell gets its own colour
 * from COLOURS, so sampling one pixel tells which page, row and column were used. Preview mode is
 * set on the shared ConfigLoader, so tearDown resets it to 0 and stops the server after every
 * test.
 */
package in.slike.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The seek bar's time label and seeking, and the thumbnail preview cut from sprite pages. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarPreviewTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Preview mode lives on the ConfigLoader singleton and outlives the test, so it goes back
        // to 0 here; otherwise the mode 1 set by the preview tests would carry into later tests.
        ConfigLoader.get().getPlayerConfig().setPreviewMode(0);
    }

    /** Records what the seek bar asks of its control. */
    static class Recorder implements SeekBarCallback {
        final List<String> calls = new ArrayList<>();
        /**
         * The state reported to the bar; these tests leave it at 7.
         */
        int state = 7;

        public int getState() { return state; }
        public void seekTo(int progress) { calls.add("seekTo " + progress); }
        /**
         * A fixed 65000 ms, which is 01:05; setMax reads this to size the bar and write the total
         * in the label.
         */
        public long getDuration() { return 65000; }
        public void updatePlayPauseButton(int status) { calls.add("button " + status); }
        public void cancelControlTimer() { }
        public void hideAfterTimeout() { }
        public void showControl() { }
        public void showHidePreview(int visibility) { }
        public void setVisibility(View view, boolean visible) { }
        public void updatePreview(int progress) { calls.add("preview " + progress); }
    }

    @Test
    public void timeLabelFollowsTheThumbAndReleaseSeeks() {
        Recorder cb = new Recorder();
        SLSeekBar bar = new SLSeekBar(new MediaConfig(), false, cb);
        SeekBar seekBar = new SeekBar(ctx);
        TextView time = new TextView(ctx);
        bar.initUI(seekBar, time);
        // Before any progress, the label reads 00:00 against the callback's 01:05 total, and the
        // bar's max is the duration in milliseconds.
        bar.setMax();
        assertEquals("00:00 / 01:05", time.getText().toString());
        assertEquals(65000, seekBar.getMax());

        seekBar.setProgress(30000);
        // The listener is called by hand with fromUser true, as a drag would call it; 30000 ms
        // formats as 00:30.
        bar.onProgressChanged(seekBar, 30000, true);
        assertEquals("00:30 / 01:05", time.getText().toString());
        // On release the bar first updates the preview at the thumb position, then the play/pause
        // button with status 1, and only then seeks to 30000.
        bar.onStopTrackingTouch(seekBar);
        assertEquals(List.of("preview 30000", "button 1", "seekTo 30000"), cb.calls);
    }

    /**
     * Twelve opaque, distinct colours, enough for two sprite pages of six cells: sprite(0) uses
     * indices 0 to 5 and sprite(6) uses 6 to 11.
     */
    private static final int[] COLOURS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF,
            0xFF800000, 0xFF008000, 0xFF000080, 0xFF808000, 0xFF008080, 0xFF800080};

    /** A 3-column, 2-row sprite of 10 px cells, cell i filled with COLOURS[first + i]. */
    private static byte[] sprite(int first) throws Exception {
        // 30 × 20 px is 3 columns by 2 rows of 10 px cells.
        int w = 30, h = 20;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // PNG requires each scanline to start with a filter type byte; 0 means the row is
            // stored unfiltered.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                // Row y/10 and column x/10 pick the cell; for example x = 25, y = 15 gives 1 * 3 +
                // 2 = 5, so sprite(6) paints that pixel with COLOURS[11].
                int c = COLOURS[first + (y / 10) * 3 + x / 10];
                // Only the red, green and blue bytes are written, because the IHDR below declares
                // 8-bit RGB with no alpha.
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // DeflaterOutputStream writes a zlib stream by default, which is the format IDAT data must
        // be in.
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        // Bit depth 8, colour type 2 (truecolour RGB), then compression, filter and interlace
        // methods all 0.
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Writes one PNG chunk: a big-endian length, the four-byte type, the data, then a CRC-32 taken
     * over type and data only.
     */
    private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
        out.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The cast keeps the low 32 bits of the CRC, and writeInt stores them big-endian as PNG
        // expects.
        out.writeInt((int) crc.getValue());
    }

    /**
     * Polls the condition for up to 5 s and runs queued main-looper tasks each round, so results
     * posted from background loads get delivered; on timeout it returns quietly and the caller's
     * assertions report the failure.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * (5, 5) is the centre of a 10 px cell, so when the ImageView holds one cell this reads that
     * cell's fill colour.
     */
    private int shownColour(ImageView img) {
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        return b.getPixel(5, 5);
    }

    @Test
    public void previewCellsComeFromTheRightPageRowAndColumn() throws Exception {
        byte[] page0 = sprite(0), page1 = sprite(6);
        List<String> paths = new ArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Any path ending in "-0.jpg" gets page 0 and every other path gets page 1; the
                // bodies are PNG whatever the file extension.
                byte[] body = request.getPath().endsWith("-0.jpg") ? page0 : page1;
                return new MockResponse().setBody(new Buffer().write(body));
            }
        });
        // Port 0 lets the server pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = server.url("/").toString();
        // The base URL drops its trailing slash; the requested paths then begin with "/12/34/".
        ConfigLoader.get().getConfig().setThumbPreviewUrl(base.substring(0, base.length() - 1));
        ConfigLoader.get().getPlayerConfig().setPreviewMode(1);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // 12 times at 5 s steps, and 2 rows × 3 columns is 6 cells per page, so the times fill
        // exactly two pages.
        Stream stream = Stream.parseStream(null, null, new JSONObject("{\"id\":\"AB1234xyz\",\"preview\":{\"rows\":2,\"cols\":3,"
                + "\"w\":10,\"h\":10,\"times\":[0,5,10,15,20,25,30,35,40,45,50,55]}}"), 0, null);

        ThumbnailView view = new ThumbnailView(ctx);
        ImageView img = new ImageView(ctx);
        TextView label = new TextView(ctx);
        view.initUI(label, img, new SeekBar(ctx), new RelativeLayout(ctx));
        view.init(stream, "AB1234xyz");
        // Asking for a frame starts the sprite fetch; the test waits until both pages have been
        // requested.
        view.getImage(15000);
        await(() -> paths.size() == 2);
        long settle = System.currentTimeMillis() + 300; // page 1 is decoded and handed over
        await(() -> System.currentTimeMillis() > settle);
        // The id appears lower-cased in the path, and page 0 is requested before page 1.
        assertEquals(List.of("/12/34/ab1234xyz/sprite/imagestile-0.jpg", "/12/34/ab1234xyz/sprite/imagestile-1.jpg"), paths);

        view.updatePreview(25000); // time count 25: page 0, row 1, column 2
        assertNotNull(img.getDrawable());
        // 25 is index 5 in times; 5 = 1 * 3 + 2, so the cell is row 1, column 2 of page 0, painted
        // COLOURS[5]; the label shows that time as 00:25.
        assertEquals(COLOURS[5], shownColour(img));
        assertEquals("00:25", label.getText().toString());
        // 31 s is nearest to 30, index 6; 6 - 6 = 0 gives the first cell of page 1, painted
        // COLOURS[6].
        view.updatePreview(31000); // nearest 30: first cell of page 1
        assertEquals(COLOURS[6], shownColour(img));
        // 45 is index 9; 9 - 6 = 3 = 1 * 3 + 0, so page 1 row 1 column 0, painted COLOURS[9].
        view.updatePreview(46000); // nearest 45: page 1, row 1, column 0
        assertEquals(COLOURS[9], shownColour(img));
    }

    @Test
    public void previewIsOffWithoutAPreviewModeOrSprites() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ConfigLoader.get().getConfig().setThumbPreviewUrl(server.url("/").toString());
        Stream plain = Stream.parseStream(null, null, new JSONObject("{\"id\":\"AB1234xyz\"}"), 0, null);
        ConfigLoader.get().getPlayerConfig().setPreviewMode(1);
        ThumbnailView view = new ThumbnailView(ctx);
        ImageView img = new ImageView(ctx);
        view.initUI(new TextView(ctx), img, new SeekBar(ctx), new RelativeLayout(ctx));
        view.init(plain, "AB1234xyz");
        view.getImage(15000);
        view.updatePreview(20000);
        // A short wait and a looper idle let any posted work run before the check that the image
        // is still empty.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(img.getDrawable() == null);
    }
}
