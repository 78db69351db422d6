/*
 * Tests the paged media list and its adapters against a local MockWebServer. A ListItemDataSource
 * is pointed at the server's /list URL and driven directly through the two shared callbacks, which
 * record the last page and next key in fields the tests read. The tests also go through
 * ListItemViewModelProvider, and check that the list and thumbnail adapters render rows and format
 * durations. Each test runs on Robolectric, and pumps the main looper until LiveData values or
 * callbacks arrive.
 */
package in.slike.player.ui.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.slike.player.ui.R;
import in.slike.player.v3.network.NetworkState;
import in.slike.player.v3core.configs.MediaConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The paged list source fetches pages from a local server; the adapters' time labels. */
@RunWith(RobolectricTestRunner.class)
public class PagedListTest {
    /**
     * Two items, a1 and b2, each with a duration and one type-1 stream; tests derive other pages
     * from it with String.replace.
     */
    private static final String PAGE = "[{\"id\":\"a1\",\"name\":\"A\",\"duration\":10,\"streams\":[{\"type\":1,\"url\":\"https://cdn/a.m3u8\"}]},"
            + "{\"id\":\"b2\",\"name\":\"B\",\"duration\":20,\"streams\":[{\"type\":1,\"url\":\"https://cdn/b.m3u8\"}]}]";
    /**
     * A fresh server per test instance, bound to a random loopback port in setUp and shut down in
     * tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private ListItemDataSource source;
    /**
     * Written by the callbacks below; null means no page has been delivered since the test last
     * cleared it.
     */
    private List<MediaConfig> loaded;
    private Integer nextKey;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        source = new ListItemDataSource(server.url("/list").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Both initial-load overloads funnel into the three-argument one, so the assertions hold
     * whichever overload the data source calls.
     */
    private final PageKeyedDataSource.LoadInitialCallback<Integer, MediaConfig> initial = new PageKeyedDataSource.LoadInitialCallback<Integer, MediaConfig>() {
        @Override
        public void onResult(@NonNull List<MediaConfig> data, int position, int totalCount, Integer previousPageKey, Integer nextPageKey) {
            onResult(data, previousPageKey, nextPageKey);
        }

        @Override
        public void onResult(@NonNull List<MediaConfig> data, Integer previousPageKey, Integer nextPageKey) {
            loaded = data;
            nextKey = nextPageKey;
        }
    };

    /**
     * For loadAfter the adjacent key is the page after the one just loaded, so nextKey reads the
     * same way as for the initial load.
     */
    private final PageKeyedDataSource.LoadCallback<Integer, MediaConfig> after = new PageKeyedDataSource.LoadCallback<Integer, MediaConfig>() {
        @Override
        public void onResult(@NonNull List<MediaConfig> data, Integer adjacentPageKey) {
            loaded = data;
            nextKey = adjacentPageKey;
        }
    };

    /**
     * Polls the condition for up to 5 s, idling the main looper each round so posted LiveData
     * values are delivered. On timeout it returns quietly, and the assertion that follows fails
     * instead.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // Without idling, values posted from the source's background work would never reach
            // getValue under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Reads the current value of the source's network-state LiveData; it is null until the source
     * first sets it.
     */
    private NetworkState state() {
        return (NetworkState) source.getNetworkState().getValue();
    }

    @Test
    public void firstPageIsFetchedAndParsedThenTheNextPage() throws Exception {
        server.enqueue(new MockResponse().setBody(PAGE));
        // The requested load size of 20 becomes rows=20 in the query, and the first page is
        // numbered 1, as the next assertion checks.
        source.loadInitial(new PageKeyedDataSource.LoadInitialParams<>(20, true), initial);
        await(() -> loaded != null);
        assertEquals("/list?json=1&page=1&rows=20", server.takeRequest().getPath());
        assertEquals(2, loaded.size());
        assertEquals("a1", loaded.get(0).getId());
        // Loading page 1 hands on key 2 for the following page.
        assertEquals(Integer.valueOf(2), nextKey);
        await(() -> state() == NetworkState.LOADED);
        assertEquals(NetworkState.LOADED, source.getInitialLoading().getValue());

        // The next page goes to page 2 and hands on page 3; the same page again is an error.
        loaded = null;
        // The first id is changed so this body differs from the first page.
        server.enqueue(new MockResponse().setBody(PAGE.replace("a1", "c3")));
        source.loadAfter(new PageKeyedDataSource.LoadParams<>(2, 20), after);
        await(() -> loaded != null);
        assertEquals("/list?json=1&page=2&rows=20", server.takeRequest().getPath());
        assertEquals(Integer.valueOf(3), nextKey);

        loaded = null;
        // This body is byte-for-byte the page-2 body, so the test expects ERROR and no onResult
        // call, which leaves loaded null.
        server.enqueue(new MockResponse().setBody(PAGE.replace("a1", "c3")));
        source.loadAfter(new PageKeyedDataSource.LoadParams<>(3, 20), after);
        await(() -> state() == NetworkState.ERROR);
        assertNull(loaded);
    }

    @Test
    public void emptyOrBrokenPagesAndServerErrorsStopLoading() throws Exception {
        for (String body : new String[]{"[]", "{not json"}) {
            // A new source per body keeps the ERROR state from the previous round from satisfying
            // the wait at once.
            source = new ListItemDataSource(server.url("/list").toString());
            server.enqueue(new MockResponse().setBody(body));
            source.loadInitial(new PageKeyedDataSource.LoadInitialParams<>(20, true), initial);
            await(() -> state() == NetworkState.ERROR);
            assertEquals(body, NetworkState.ERROR, state());
            // The initial-loading LiveData reports EMPTY for both an empty array and unparseable
            // JSON, while the network state is ERROR.
            assertEquals(body, NetworkState.EMPTY, source.getInitialLoading().getValue());
        }
        source = new ListItemDataSource(server.url("/list").toString());
        // An HTTP 500 is reported as NETWORK_ERROR on both LiveData objects, and no page is
        // delivered.
        server.enqueue(new MockResponse().setResponseCode(500));
        source.loadInitial(new PageKeyedDataSource.LoadInitialParams<>(20, true), initial);
        await(() -> state() == NetworkState.NETWORK_ERROR);
        assertEquals(NetworkState.NETWORK_ERROR, source.getInitialLoading().getValue());
        assertNull(loaded);
    }

    @Test
    public void viewModelFromTheProviderPagesTheServerList() throws Exception {
        server.enqueue(new MockResponse().setBody(PAGE));
        ListItemViewModel model = new ListItemViewModelProvider(server.url("/list").toString()).create(ListItemViewModel.class);
        // A one-element array lets the observer lambda store the list it receives.
        PagedList<MediaConfig>[] list = new PagedList[1];
        Observer<PagedList<MediaConfig>> obs = l -> list[0] = l;
        // observeForever is used because there is no lifecycle owner; the observer is removed at
        // the end so it does not outlive the test.
        model.getLiveData().observeForever(obs);
        await(() -> list[0] != null && list[0].size() > 0);
        assertEquals("b2", list[0].get(1).getId());
        model.getLiveData().removeObserver(obs);
    }

    /** Two rows with their media, two whose media info ConfigLoader loads: both adapters show all four. */
    @Test
    public void everyRowShowsItsStreamInBothAdapters() throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // Sets an api key preference and points the core base URL at the server, so the media-info
        // requests for the two id-only rows go to this server.
        in.slike.player.v3core.utils.SharedPrefsUtils.setStringPreference(ctx, "apikey", "K");
        in.slike.player.v3core.utils.CoreUtilsBase.setAppBaseURL(server.url("/").toString());
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest r) {
                String p = r.getPath();
                // List requests get PAGE plus two items that carry only an id. Every other request
                // gets media info whose name is the eight characters before ".json" in the path.
                // For a path ending "cc33dd44.json" the name is "cc33dd44", so those rows are
                // titled with their ids.
                return new MockResponse().setBody(p.startsWith("/list") ? PAGE.replace("}]}]", "}]},{\"id\":\"cc33dd44\"},{\"id\":\"dd44ee55\"}]")
                        : "{\"name\":\"" + p.substring(p.indexOf(".json") - 8, p.indexOf(".json")) + "\",\"streams\":[{\"type\":1,\"url\":\"https://cdn/c.m3u8\"}]}");
            }
        });
        PagedList<MediaConfig>[] page = new PagedList[1];
        new ListItemViewModelProvider(server.url("/list").toString()).create(ListItemViewModel.class).getLiveData().observeForever(l -> page[0] = l);
        // Waits for all four rows and for ConfigLoader to hold streams for both id-only items, so
        // every row has a title before the adapters bind.
        await(() -> page[0] != null && page[0].size() == 4 && in.slike.player.v3core.ConfigLoader.get().getStream("dd44ee55") != null
                && in.slike.player.v3core.ConfigLoader.get().getStream("cc33dd44") != null);
        int[] tapped = {-1};
        ListItemAdapter list = new ListItemAdapter(ctx);
        ThumbListItemAdapter thumbs = new ThumbListItemAdapter(ctx);
        for (PagedListAdapter<MediaConfig, ?> adapter : java.util.Arrays.<PagedListAdapter<MediaConfig, ?>>asList(list, thumbs)) {
            adapter.submitList(page[0]);
            RecyclerView rows = new RecyclerView(ctx);
            rows.setLayoutManager(new LinearLayoutManager(ctx));
            rows.setAdapter(adapter);
            // A tall, exact measure lays out all four rows; findViewHolderForAdapterPosition
            // returns null for rows that were not laid out.
            rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 720, 20000);
            String[] titles = {"A", "B", "cc33dd44", "dd44ee55"};
            for (int i = 0; i < 4; i++)
                assertEquals(titles[i], ((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(adapter == list ? R.id.tvTopTitle : R.id.txt_line1)).getText().toString());
            // Only the list adapter's rows are checked for the click listener.
            if (adapter != list) continue;
            ItemClickSupport.addTo(rows).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                    tapped[0] = position;
                }

                @Override
                public void onMenuItemClicked(RecyclerView recyclerView, int position, android.view.MenuItem item) {
                }
            });
            // A click on the download view of the fourth row should report adapter position 3
            // through onItemClicked.
            rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.download).performClick();
            assertEquals(3, tapped[0]);
        }
    }

    @Test
    public void durationLabels() {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        ListItemAdapter list = new ListItemAdapter(ctx);
        // getVidTime takes microseconds. 3725000000 us is 3725 s, which is 1 h 2 min 5 s, giving
        // "01:02:05" behind the "Duration " prefix.
        assertEquals("Duration 01:02:05", list.getVidTime(3725000000L));
        // Exactly one hour (3600 s) stays in minutes:seconds form as 60:00; only longer clips get
        // an hours field.
        assertEquals("Duration 60:00", list.getVidTime(3600000000L));
        assertEquals("--:--", list.getVidTime(0));
        assertTrue(list.getItemCount() == 0);
        // The thumbnail adapter uses the same cut-over without the prefix: 3600 s gives "60:00",
        // and 3601 s gives "01:00:01".
        assertEquals("60:00", new ThumbListItemAdapter(ctx).getVidTime(3600000000L));
        assertEquals("01:00:01", new ThumbListItemAdapter(ctx).getVidTime(3601000000L));
        // The anonymous subclass adds a time method that calls getVidTime; 125000000 us is 125 s,
        // which is 2 min 5 s.
        assertEquals("02:05", new in.slike.player.ui.audio.AudioItemAdapter(ctx) {
            String time(long us) {
                return getVidTime(us);
            }
        }.time(125000000L));
    }
}
