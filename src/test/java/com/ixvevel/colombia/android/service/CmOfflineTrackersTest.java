/*
 * Checks how CmOfflineTrackers groups offline clicks and impressions into a JSON object keyed "1",
 * "2" and "3". D events are kept apart in their own array.
 */
package com.ixvevel.colombia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmOfflineTrackersTest {

    @Test
    public void keepsTheQueriesOfAdClicksAsJson() {
        CmOfflineTrackers trackers = new CmOfflineTrackers();
        trackers.addOfflineClicks("https://x.clmbtech.com/c?a=1&b=2");
        trackers.addOfflineClicks("https://other.com/c?z=9");
        trackers.addOfflineClicks("https://x.clmbtech.com/c");
        trackers.addOfflineClicks("");

        // Only the first URL adds an entry, which is its query string; the other host, the URL
        // without a query and the empty string add nothing. An object with nothing recorded
        // returns null.
        assertEquals("{\"1\":[\"a=1&b=2\"],\"2\":[],\"3\":[]}", trackers.getOTJsonObject());
        assertNull(new CmOfflineTrackers().getOTJsonObject());
    }

    @Test
    public void mergesAnotherObjectAndClearingKeepsTheEvents() {
        CmOfflineTrackers other = new CmOfflineTrackers();
        other.addOfflineDEvents("{\"e\":1}");
        other.addOfflineImpressions("imp");
        CmOfflineTrackers trackers = new CmOfflineTrackers();
        trackers.addOfflineClicks("https://x.clmbtech.com/c?a=1");
        trackers.addCmOTObj(other);

        // Merging copies the other object's impression into key "2".
        assertEquals("{\"1\":[\"a=1\"],\"2\":[\"imp\"],\"3\":[]}", trackers.getOTJsonObject());
        trackers.clearTrackers();
        // Clearing empties clicks and impressions, so the object reads as null. The D event taken
        // in through the merge survives as an escaped JSON string.
        assertNull(trackers.getOTJsonObject());
        assertEquals("[\"{\\\"e\\\":1}\"]", trackers.getDEventsJsonArray());
    }
}
