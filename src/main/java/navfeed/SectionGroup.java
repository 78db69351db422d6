/*
 * Reads one group of the drawer feed from JSON: a flag marking the all-sections group, and a list
 * of NavItem links that the constructor copies into its own list.
 */
package navfeed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A group of the drawer feed: the all-sections group, or a menu of links. */
public class SectionGroup {
    private final boolean allSections;
    private final List<NavItem> items = new ArrayList<>();

    public SectionGroup(boolean allSections, List<NavItem> items) {
        this.allSections = allSections;
        this.items.addAll(items);
    }

    static SectionGroup from(JSONObject json) {
        List<NavItem> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        // A missing "items" key, or one that is not an array, leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(NavItem.from(array.optJSONObject(i)));
        }
        // A missing "allSections" reads as false, so such a group is treated as a menu of links.
        return new SectionGroup(json.optBoolean("allSections"), items);
    }

    public boolean isAllSections() { return allSections; }
    public List<NavItem> items() { return items; }
}
