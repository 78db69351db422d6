/*
 * Checks two parts of Stream. The first is unit choice: parseStream reads the "streams" list,
 * getVideo picks a unit by the MediaConfig stream type, the DAI fallback sends DAI requests to the
 * default unit, and switchToSecondary turns to url2. The second is the simulive status:
 * updateLiveStatusForSimulive compares the start and end times with the device clock shifted by
 * the stored "satimesynclatency" preference.
 */
package in.slike.player.v3core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.utils.SharedPrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The media-info model: which unit plays, and the simulive live status on the synced clock. */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {
    @Test
    public void unitChoiceAndDaiFallback() throws Exception {
        // The assertions show the type-3 unit chosen for SOURCE_MP4, the type-1 unit when no
        // stream type is set, and the type-17 unit for SOURCE_DAI.
        Stream stream = Stream.parseStream(new Stream(), null, new JSONObject("{\"streams\":[{\"type\":3,\"url\":\"m\"},"
                + "{\"type\":1,\"url\":\"h\",\"url2\":\"h2\"},{\"type\":17,\"url\":\"d\"}]}"), 0, null);
        assertEquals("m", stream.getVideo(new MediaConfig("abcdef12").setStreamType(K.SOURCE_MP4)).getURL());
        assertEquals("h", stream.getVideo(new MediaConfig("abcdef12")).getURL());
        MediaConfig dai = new MediaConfig("abcdef12").setStreamType(K.SOURCE_DAI);
        assertEquals("d", stream.getVideo(dai).getURL());
        stream.setDaiFallback(true);
        // With the DAI fallback on, a DAI request gets the same unit as a config with no stream
        // type.
        assertEquals("h", stream.getVideo(dai).getURL());
        // A null config also yields the default unit. After switchToSecondary its getURL returns
        // url2.
        StreamUnit hls = stream.getVideo(null);
        hls.switchToSecondary(true);
        assertEquals("h2", hls.getURL());
    }

    @Test
    public void simuliveStatusFollowsTheSyncedServerTime() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Times here are in seconds, while the latency preference is in milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // the device clock runs an hour behind the server
        SharedPrefsUtils.setLongPreference(ctx, "satimesynclatency", 3600_000L);
        Stream stream = new Stream();
        SlikeSimuliveConfig sc = new SlikeSimuliveConfig();
        stream.setSimuliveConfig(sc);
        // The server clock reads now+3600 s. A start at now+1800 is still ahead on the device
        // clock but already past on the server clock, which gives status 1.
        sc.setStartTime(now + 1800);
        assertEquals(1, status(stream).getEvtstatus());
        // A start at now+7200 is still an hour ahead of server time, which gives -1, and evttime
        // reports that start.
        sc.setStartTime(now + 7200);
        assertEquals(-1, status(stream).getEvtstatus());
        assertEquals(now + 7200, stream.getLiveStatusMDO().getEvttime());
        sc.setStartTime(now - 7200);
        // The end, now+1800, is already past on the server clock (now+3600), which gives 0.
        sc.setEndTime(now + 1800);
        assertEquals(0, status(stream).getEvtstatus());
    }

    /**
     * Returns the first argument the callback receives. Reading it straight after the call relies
     * on the callback running synchronously.
     */
    private static LiveStatusMDO status(Stream stream) {
        AtomicReference<Object> out = new AtomicReference<>();
        stream.updateLiveStatusForSimulive((o, e) -> out.set(o));
        return (LiveStatusMDO) out.get();
    }
}
