/*
 * renderAd picks the item with AdItemHolder.getItem and builds a view for it. It wires the item's
 * click listener, hands the view and the slot to bo.AdUtils.addAdView, and marks the holder
 * rendered.
 */
package bl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevel.colombia.android.adapters.GoogleNativeAd;
import com.ixvevel.colombia.android.service.Item;

import al.AdItemHolder;
import al.AdStateStore;

/** Draws an item ad into its slot: a served ad view as it is, else the item's title and brand. */
public final class AdViewRenderer {
    private AdViewRenderer() {
    }

    public static void renderAd(ViewGroup container, AdStateStore store, AdItemHolder holder) {
        // A holder with no answer, or an answer with no paid or organic item, returns without
        // touching the slot and stays not rendered.
        if (holder.getItemResponse() == null) {
            return;
        }
        Item item = AdItemHolder.getItem(holder.getItemResponse());
        if (item == null) {
            return;
        }
        View view;
        if (item instanceof GoogleNativeAd && ((GoogleNativeAd) item).getAd() instanceof View) {
            view = (View) ((GoogleNativeAd) item).getAd();
        } else {
            TextView text = new TextView(container.getContext());
            // A null brand shows only the title. For example, title "Sale" and brand "Shop" give
            // two lines, "Sale" then "Shop".
            text.setText(item.getBrand() == null ? item.getTitle() : item.getTitle() + "\n" + item.getBrand());
            view = text;
        }
        view.setOnClickListener(item.getClickListener());
        bo.AdUtils.addAdView(view, container);
        holder.setRendered(true);
    }
}
