/*
 * Holds one navigation section: an id and a name fixed at construction, plus display, icon, link
 * and state fields set afterwards. from() builds a section from a feed JSON object. The icon URLs,
 * type, red dot, city code and drawer flag are set only through setters. The drawer reads it
 * through short accessors such as id() and name(), which return the same fields as the
 * get-prefixed ones.
 */
package sections;

/**
 * One section of the app's navigation (bottom bar, tabs, chips, drawer): its id and names, where
 * it leads, its icons and how it shows.
 */
public class BottomBarSection {
    private final String sectionId;
    private final String sectionName;
    private CharSequence displayName;
    private String sectionKey;
    private String deepLink;
    private String selectedIconUrl;
    private String darkIconUrl;
    private String defaultIconUrl;
    private boolean hidden;
    private boolean redDotEnabled;
    /**
     * from() does not read type, so a parsed section has type 0 until setType runs.
     */
    private int type;
    private String url;
    private String template;
    private String cityCode;
    private boolean expandable;
    private boolean openedFromDrawer;
    private int category;

    public BottomBarSection(String sectionId, String sectionName) {
        this.sectionId = sectionId;
        this.sectionName = sectionName;
        // Until set otherwise, the display name is the section name and the key is the id.
        this.displayName = sectionName;
        this.sectionKey = sectionId;
    }

    public String getSectionId() { return sectionId; }
    public String getSectionName() { return sectionName; }
    public CharSequence getDisplayName() { return displayName; }
    public void setDisplayName(CharSequence displayName) { this.displayName = displayName; }
    public String getSectionKey() { return sectionKey; }
    public void setSectionKey(String sectionKey) { this.sectionKey = sectionKey; }
    public String getDeepLink() { return deepLink; }
    public void setDeepLink(String deepLink) { this.deepLink = deepLink; }
    public String getSelectedIconUrl() { return selectedIconUrl; }
    public String getDarkIconUrl() { return darkIconUrl; }
    public String getDefaultIconUrl() { return defaultIconUrl; }

    /** The icons for the selected, dark-theme and default states. */
    public void setIconUrls(String selected, String dark, String defaultUrl) {
        selectedIconUrl = selected;
        darkIconUrl = dark;
        defaultIconUrl = defaultUrl;
    }

    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public boolean isRedDotEnabled() { return redDotEnabled; }
    public void setRedDotEnabled(boolean redDotEnabled) { this.redDotEnabled = redDotEnabled; }

    /** 20 marks a section shown by its image. */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    /** A section of a feed: {"id","name","url","deeplink","template","category","expandable","hidden"}. */
    public static BottomBarSection from(org.json.JSONObject json) {
        // Only the listed keys are read, so a parsed section keeps its name as displayName and its
        // id as sectionKey.
        BottomBarSection section = new BottomBarSection(json.optString("id"), json.optString("name"));
        // A missing url, deeplink or template stays null; a missing category reads as 0, and a
        // missing expandable or hidden reads as false.
        section.url = json.optString("url", null);
        section.deepLink = json.optString("deeplink", null);
        section.template = json.optString("template", null);
        section.category = json.optInt("category");
        section.expandable = json.optBoolean("expandable");
        section.hidden = json.optBoolean("hidden");
        return section;
    }

    /** The names the drawer uses. */
    public String id() { return sectionId; }
    public String name() { return sectionName; }
    public String url() { return url; }
    public String template() { return template; }
    public int category() { return category; }
    public boolean isExpandable() { return expandable; }
    public String getCityCode() { return cityCode; }
    /**
     * from() does not set cityCode or openedFromDrawer, so they stay null and false until a setter
     * runs.
     */
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public boolean isOpenedFromDrawer() { return openedFromDrawer; }
    public void setOpenedFromDrawer(boolean openedFromDrawer) { this.openedFromDrawer = openedFromDrawer; }
}
