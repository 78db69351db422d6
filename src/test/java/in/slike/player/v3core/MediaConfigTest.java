/*
 * Checks how MediaConfig derives its id from an alias, a third-party id or a media URL, which
 * malformed ids it rejects, and that Shorts settings made on ConfigLoader's ShortsConfig show up
 * in the media, page, user and player configs. Every test starts from the state resetSdk builds,
 * with the app base URL on a local port that no test here starts a server on, so these checks
 * never get a server reply.
 */
package in.slike.player.v3core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.ShortsConfig;
import in.slike.player.v3core.medialoader.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MediaConfig ids and aliases, and the Shorts settings that reach the shared configs. */
@RunWith(RobolectricTestRunner.class)
public class MediaConfigTest {
    @Before
    public void setUp() throws Exception {
        // ConfigLoader is a singleton, so without this reset the Shorts settings written in one
        // test would still be there in the next.
        SlikeTestSupport.resetSdk("http://127.0.0.1:1/");
    }

    @Test
    public void aliasesAndIds() {
        // Both getters return the same fixed id for an alias, so an alias resolves at
        // construction.
        assertEquals("1x13qpcggu", new MediaConfig("etnow").getSlikeID());
        assertEquals("1x13qpaggu", new MediaConfig("times-now").getId());

        // A plain third-party id becomes "<source prefix>.<id>": "abc" with SOURCE_YT gives
        // "yt.abc".
        MediaConfig tp = new MediaConfig().setTPID("abc", K.SOURCE_YT);
        assertTrue(tp.isThirdPartyID());
        assertEquals("yt.abc", tp.getId());

        // A URL is not counted as a third-party id. Its id is the prefix plus the MD5 of the URL,
        // so the same URL always yields the same id.
        MediaConfig url = new MediaConfig().setTPID("https://cdn.example/v.mp4", K.SOURCE_MP4);
        assertFalse(url.isThirdPartyID());
        assertEquals("mp4." + Util.getMD5("https://cdn.example/v.mp4"), url.getId());
        // the URL media gets a stream of its own in the cache
        assertNotNull(ConfigLoader.get().getStream(url.getId()));
    }

    @Test
    public void invalidIds() {
        // Rejected input raises NullPointerException with a message, and npe returns that message
        // for the comparison.
        assertEquals("Slike ID must not be empty.", npe(() -> new MediaConfig("")));
        assertEquals("Not a valid URL.", npe(() -> new MediaConfig().setTPID("httpx", 1)));
    }

    /**
     * Returns the message of a NullPointerException thrown by r, or null if r completes. Any other
     * exception propagates and fails the test.
     */
    private static String npe(Runnable r) {
        try {
            r.run();
        } catch (NullPointerException e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void shortsSettingsReachThePageUserAndPlayerConfigs() {
        ShortsConfig shorts = ConfigLoader.get().getShortsConfig();
        // On a freshly reset loader the prefetch count reads 7.
        assertEquals(7, shorts.getPrefetchVideocount());
        shorts.setPageSection("sports");
        shorts.setPageTpl("t");
        shorts.setPrime(true);
        shorts.setSkipAd(false);
        // A MediaConfig built after the Shorts section is set picks up that section.
        assertEquals("sports", new MediaConfig("abcdef12").getSection());
        assertEquals("t", ConfigLoader.get().getPageConfig().getPageTemplate());
        assertTrue(ConfigLoader.get().getUserConfig().isPrime());
        assertFalse(ConfigLoader.get().getPlayerConfig().isSkipAd());
    }
}
