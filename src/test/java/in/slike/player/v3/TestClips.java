package in.slike.player.v3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;

/** Media for the player tests: silent WAV clips, cached streams, and waiting on the player. */
public final class TestClips {

    private TestClips() {
    }

    /** Silence of the given length as a 16-bit mono 8 kHz PCM WAV file. */
    public static File wavClip(int millis) throws Exception {
        int rate = 8000, samples = rate * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        File file = File.createTempFile("clip", ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** Caches json, given the id and one progressive (type 3) stream at url, as the stream of id. */
    public static MediaConfig cache(String id, String url, JSONObject json) throws Exception {
        json.put("id", id).put("streams", new JSONArray().put(new JSONObject().put("type", 3).put("url", url)));
        ConfigLoader.get().cacheStream(Stream.parseStream(new Stream(), null, json, 0, null));
        return new MediaConfig(id);
    }

    public static MediaConfig cache(String id, String url) throws Exception {
        return cache(id, url, new JSONObject());
    }

    /** Runs the main looper until cond holds, for at most 10 s (the player works on its own threads). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
