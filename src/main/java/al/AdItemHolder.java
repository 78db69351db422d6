/*
 * Holds one item-ad answer together with flags for its life in a list: whether it has loaded, been
 * displayed or rendered, and whether refresh is on, plus its view type and list position.
 * AdViewRenderer reads the answer through getItemResponse, draws what getItem picks from it, and
 * then sets rendered.
 */
package al;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;

import java.util.List;

/** An item-ad answer kept in the AdStateStore, with how it is shown. */
public class AdItemHolder {
    private ItemResponse itemResponse;
    private boolean loaded;
    private boolean displayed;
    /**
     * Set by AdViewRenderer.renderAd once the ad's view has been added to its slot.
     */
    private boolean rendered;
    private boolean refreshEnabled;
    private int viewType;
    private int position;

    /** The item to show: the first paid item, else the first organic one, else null. */
    public static Item getItem(ItemResponse response) {
        // The response itself must not be null. A paid list that is null or empty falls through to
        // the organic list; for example, 0 paid and 2 organic items give the first organic item.
        List<Item> paid = response.getPaidItems();
        if (paid != null && !paid.isEmpty()) {
            return paid.get(0);
        }
        List<Item> organic = response.getOrganicItems();
        return organic != null && !organic.isEmpty() ? organic.get(0) : null;
    }

    public ItemResponse getItemResponse() { return itemResponse; }
    public void setItemResponse(ItemResponse itemResponse) { this.itemResponse = itemResponse; }
    /**
     * Writes the same field as setItemResponse.
     */
    public void setResponse(ItemResponse itemResponse) { this.itemResponse = itemResponse; }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
    public boolean isDisplayed() { return displayed; }
    public void setDisplayed(boolean displayed) { this.displayed = displayed; }
    public boolean isRendered() { return rendered; }
    public void setRendered(boolean rendered) { this.rendered = rendered; }
    public boolean isRefreshEnabled() { return refreshEnabled; }
    public void setRefreshEnabled(boolean refreshEnabled) { this.refreshEnabled = refreshEnabled; }
    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
