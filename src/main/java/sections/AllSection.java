/*
 * Holds a list of BottomBarSection parsed from the "sections" array of a JSON object. sections()
 * and subSections() return the same live list, so the two names always agree.
 */
package sections;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import network.JsonModel;

/** The sections of the publication ({"sections":[section...]}), or the sub-sections of one. */
public class AllSection implements JsonModel {
    private final List<BottomBarSection> sections = new ArrayList<>();

    public AllSection() {
    }

    public AllSection(List<BottomBarSection> sections) {
        this.sections.addAll(sections);
    }

    @Override
    public void parse(JSONObject json) {
        // parse appends and does not clear, so parsing twice on one instance keeps both sets. A
        // missing "sections" array adds nothing.
        JSONArray array = json.optJSONArray("sections");
        for (int i = 0; array != null && i < array.length(); i++) {
            sections.add(BottomBarSection.from(array.optJSONObject(i)));
        }
    }

    public List<BottomBarSection> sections() { return sections; }
    public List<BottomBarSection> subSections() { return sections; }
    public boolean hasSections() { return !sections.isEmpty(); }
}
