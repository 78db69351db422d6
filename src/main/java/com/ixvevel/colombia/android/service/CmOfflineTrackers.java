/*
 * Collects pending tracking data in four lists that stay null until first written. Click and
 * tracker URLs containing "clmbtech" keep only their query strings, while impression and event
 * JSON strings are stored whole. addCmOTObj appends another instance's lists into this one.
 * getOTJsonObject packs clicks, impressions and trackers under keys "1", "2" and "3". Events are
 * serialized by getDEventsJsonArray and cleared by clearDEvents, separately from the other three
 * groups.
 */
package com.ixvevel.colombia.android.service;

import android.text.TextUtils;

import com.ixvevel.colombia.android.internal.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmOfflineTrackers implements Serializable {

    private static final long serialVersionUID = 456879L;
    private List<String> offlineClicks;
    private List<String> trackers;
    private List<String> impressions;
    /**
     * Kept apart from the other three lists: clearTrackers leaves it intact and getOTJsonObject
     * omits it.
     */
    private List<String> dEvents;

    public void addOfflineClicks(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // URLs without "clmbtech" are dropped without any log line.
        if (!url.contains("clmbtech")) {
            return;
        }
        if (offlineClicks == null) {
            offlineClicks = new ArrayList<>();
        }

        // Only the query part after '?' is stored
        if (url.indexOf('?') != -1) {
            String query = url.substring(url.indexOf('?') + 1, url.length());
            offlineClicks.add(query);
            Log.internal("Col:aos:7.2.0", "offlineClicks added");
        } else {
            Log.internal("Col:aos:7.2.0", "offlineClicks doesn't have query parameters ('?')");
        }
    }

    /**
     * The string is stored as given, with no check that it parses as JSON.
     */
    public void addOfflineImpressions(String json) {
        if (TextUtils.isEmpty(json)) {
            Log.internal("Col:aos:7.2.0", "OfflineImpressions doesn't have 'nmeta' field");
            return;
        }
        if (impressions == null) {
            impressions = new ArrayList<>();
        }
        impressions.add(json);
        Log.internal("Col:aos:7.2.0", "OfflineImpressions added");
    }

    public void addOfflineDEvents(String json) {
        if (TextUtils.isEmpty(json)) {
            Log.internal("Col:aos:7.2.0", "OfflineDEvents doesn't have 'dmeta' field");
            return;
        }
        if (dEvents == null) {
            dEvents = new ArrayList<>();
        }
        dEvents.add(json);
        Log.internal("Col:aos:7.2.0", "OfflineDEvents added");
    }

    public void addOfflineTrackers(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The list is created before the URL is checked, so a rejected URL still turns a null
        // getTrackers result into an empty list.
        if (trackers == null) {
            trackers = new ArrayList<>();
        }

        if (url.indexOf('?') != -1 && url.contains("clmbtech")) {
            String query = url.substring(url.indexOf('?') + 1, url.length());
            trackers.add(query);
            Log.internal("Col:aos:7.2.0", "OfflineTrackers added");
        } else {
            Log.internal("Col:aos:7.2.0", "OfflineTrackers doesn't have query parameters ('?')");
        }
    }

    /**
     * cmOTObj must be non-null; its non-null lists are appended element by element into this
     * object's own lists, and its null lists leave this object unchanged.
     */
    public void addCmOTObj(CmOfflineTrackers cmOTObj) {
        this.addOfflineClicks(cmOTObj.getOfflineClicks());
        this.addImpressions(cmOTObj.getImpressions());
        this.addDEvents(cmOTObj.getDEvents());
        this.addTrackers(cmOTObj.getTrackers());
    }

    private void addOfflineClicks(List<String> clk) {
        if (null != clk) {
            if (this.offlineClicks == null) {
                this.offlineClicks = new ArrayList<>();
            }
            this.offlineClicks.addAll(clk);
        }
    }

    private void addImpressions(List<String> Imp) {
        if (null != Imp) {
            if (this.impressions == null) {
                this.impressions = new ArrayList<>();
            }
            this.impressions.addAll(Imp);
        }
    }

    private void addDEvents(List<String> Imp) {
        if (null != Imp) {
            if (this.dEvents == null) {
                this.dEvents = new ArrayList<>();
            }
            this.dEvents.addAll(Imp);
        }
    }

    private void addTrackers(List<String> iTracker) {
        if (null != iTracker) {
            if (this.trackers == null) {
                this.trackers = new ArrayList<>();
            }
            this.trackers.addAll(iTracker);
        }
    }

    /**
     * Each getter returns the live internal list or null, so a caller that edits the list edits
     * this object.
     */
    public List<String> getOfflineClicks() {
        return offlineClicks;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getDEvents() {
        return dEvents;
    }

    public List<String> getTrackers() {
        return trackers;
    }

    /**
     * Setting the three lists to null makes getOTJsonObject return null until new data arrives.
     */
    public void clearTrackers() {
        this.offlineClicks = null;
        this.trackers = null;
        this.impressions = null;
    }

    public void clearDEvents() {
        this.dEvents = null;
    }

    public String getDEventsJsonArray() {
        if (dEvents == null) {
            return null;
        }
        JSONArray dEventsArray = new JSONArray();
        try {
            // Each stored event becomes a JSON string element, so the event JSON appears quoted
            // and escaped in the output; on failure the initial empty array gives "[]".
            dEventsArray = new JSONArray(dEvents);
            return dEventsArray.toString();
        } catch (Throwable e) {
            return dEventsArray.toString();
        }
    }

    public String getOTJsonObject() {
        // Null is returned only when all three lists are null; with Android's org.json, a single
        // null list becomes an empty array below.
        if (offlineClicks == null && impressions == null && trackers == null) {
            return null;
        }

        JSONObject finalJO = new JSONObject();
        try {
            JSONArray offlineClicksArray = new JSONArray(offlineClicks);
            JSONArray impressionsArray = new JSONArray(impressions);
            JSONArray trackersArray = new JSONArray(trackers);

            finalJO.put("1", offlineClicksArray);
            finalJO.put("2", impressionsArray);
            finalJO.put("3", trackersArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return finalJO.toString();
    }

}
