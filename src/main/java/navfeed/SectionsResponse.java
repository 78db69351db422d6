/*
 * Fills the drawer feed's quick links and groups from a JSON body, and records whether the feed
 * counts as an error. JsonModel.respond calls parse on a fresh instance; the getters then hand out
 * the filled lists.
 */
package navfeed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import network.JsonModel;

/**
 * The drawer feed: {"quickLinks":[item...], "groups":[{"allSections":true} or {"items":[item...]}]},
 * an item being {"type","deeplink","title"}. A feed with "error" true, or without groups, is an
 * error feed.
 */
public class SectionsResponse implements JsonModel {
    private final ArrayList<NavItem> quickLinks = new ArrayList<>();
    private final ArrayList<SectionGroup> groups = new ArrayList<>();
    /**
     * Starts as true, so an instance that was never parsed reports an error.
     */
    private boolean error = true;

    @Override
    public void parse(JSONObject json) {
        JSONArray links = json.optJSONArray("quickLinks");
        for (int i = 0; links != null && i < links.length(); i++) {
            quickLinks.add(NavItem.from(links.optJSONObject(i)));
        }
        JSONArray array = json.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            groups.add(SectionGroup.from(array.optJSONObject(i)));
        }
        // Set after both loops. For example, {"groups":[]} is not an error, but a feed with no
        // groups array is one even when quick links were read.
        error = json.optBoolean("error") || array == null;
    }

    public ArrayList<NavItem> quickLinks() { return quickLinks; }
    public ArrayList<SectionGroup> groups() { return groups; }
    public boolean hasError() { return error; }
}
