/*
 * Holds the host page's descriptive strings in public fields that start empty, so readers get ""
 * rather than null until a setter or direct write fills them.
 */
package in.slike.player.v3core.configs;

/** The host page: section, template, page id, ad targeting parameters and description URL. */
public class PageConfig {
    public String section = "", pageTemplate = "", pid = "", sgParams = "", descriptionURL = "";

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Writes the same field as setSection.
     */
    public void setPageSection(String section) {
        this.section = section;
    }

    public String getPageTemplate() {
        return pageTemplate;
    }

    public String getPid() {
        return pid;
    }

    public String getSgParams() {
        return sgParams;
    }

    public String getDescriptionURL() {
        return descriptionURL;
    }

    public void setPageTemplate(String pageTemplate) {
        this.pageTemplate = pageTemplate;
    }
}
