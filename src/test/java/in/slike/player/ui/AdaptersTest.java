/*
 * Builds the shorts-page VerticalAdapter and the RecommendationAdapter directly, outside any
 * playing engine. The first test binds the second of two items, whose poster address cannot load,
 * and checks three things. The player view takes the bound position as its id, the holder's views
 * are also stored as tags on the row under their own ids, and the container falls back to an
 * opaque black background. The second test lays out a real RecyclerView so rows are bound, then
 * checks that only row 0 shows the up-next mark, that titles bind, and that a tap reports that
 * row's data.
 */
package in.slike.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import in.slike.player.ui.models.RecommendationAdapter;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.model.RecommendVidData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The shorts page adapter and the recommendation list adapter. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Robolectric's application serves as the context for every view and adapter here.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void shortsPageKeepsItsViewsAsTagsAndFallsBackToBlackWhenThePosterFails() throws Exception {
        MediaConfig cfg = new MediaConfig();
        // An https address on port 1 of the loopback host, where the poster load fails and the
        // black fallback follows.
        cfg.setPoster("https://127.0.0.1:1/none.jpg");
        // The first item is a blank MediaConfig, so position 1 is the one with the poster.
        VerticalAdapter adapter = new VerticalAdapter(ctx, new ArrayList<>(Arrays.asList(new MediaConfig(), cfg)));
        FrameLayout parent = new FrameLayout(ctx);
        VerticalAdapter.VerticalViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 1);
        // The player view's id equals the bound position, here 1.
        assertEquals(1, holder.getPlayerView().getId());
        assertSame(holder.getVerticalControl(), holder.itemView.getTag(R.id.custom_control));
        assertSame(holder.getTxterror(), holder.itemView.getTag(R.id.txterror));
        // The container is reached through its tag rather than findViewById, which is the lookup
        // path the adapter offers.
        RelativeLayout container = (RelativeLayout) holder.itemView.getTag(R.id.rl_container);
        // The poster load ends asynchronously, so the loop idles the main looper every 5 ms for up
        // to five seconds until the background becomes a ColorDrawable.
        long end = System.currentTimeMillis() + 5000;
        while (!(container.getBackground() instanceof ColorDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // 0xFF000000 is opaque black in ARGB; if the loop timed out, the cast throws instead.
        assertEquals(0xFF000000, ((ColorDrawable) container.getBackground()).getColor());
    }

    @Test
    public void upNextOnlyOnTheFirstRowAndATapReportsTheRow() {
        // ConfigLoader.get() is a process-wide instance, so this setting stays in place for later
        // tests in the same process.
        ConfigLoader.get().getPlayerConfig().setRe(1);
        RecommendVidData first = new RecommendVidData();
        first.setTitle("one");
        RecommendVidData second = new RecommendVidData();
        second.setTitle("two");
        // A one-element array lets the anonymous listener record the tapped item for the
        // assertion.
        RecommendVidData[] tapped = new RecommendVidData[1];
        RecommendationAdapter adapter = new RecommendationAdapter(new ArrayList<>(Arrays.asList(first, second)),
                new RecommendationAdapter.RecommendListener() {
                    @Override
                    public void onRecommendItem(RecommendVidData data) {
                        tapped[0] = data;
                    }
                });
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(ctx));
        list.setAdapter(adapter);
        // Without a measure and layout pass, RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; 1000 by 2000 is room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row0 = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder row1 = list.findViewHolderForAdapterPosition(1);
        assertNotNull(row1);
        assertEquals(View.VISIBLE, row0.itemView.findViewById(R.id.upnext).getVisibility());
        assertEquals(View.GONE, row1.itemView.findViewById(R.id.upnext).getVisibility());
        assertEquals("two", ((android.widget.TextView) row1.itemView.findViewById(R.id.vid_title)).getText().toString());
        // performClick on the row view runs the adapter's click handling, which passes that row's
        // data to the listener.
        row1.itemView.performClick();
        assertSame(second, tapped[0]);
    }
}
