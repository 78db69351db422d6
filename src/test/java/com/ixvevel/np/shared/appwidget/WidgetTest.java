/*
 * Drives the home screen widget through its provider, fetch service, list service and settings
 * activity under Robolectric. Broadcasts to the provider carry the package name plus an action
 * suffix and a widget id. The provider reacts by showing a toast, starting the fetch service or
 * the settings activity, or updating the widget's views from the shared content cache. The fetch
 * service loads the chosen section from a mock server into that cache and broadcasts DATA_FETCHED,
 * which the tests poll for. Preferences hold the publication, section and first-time flag that
 * gate each path, and the cache is cleared before every test.
 */
package com.ixvevel.np.shared.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvevel.np.shared.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import content.ContentCache;
import feed.FeedItem;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server, which setUp
     * starts on a free loopback port.
     */
    private final MockWebServer server = new MockWebServer();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The cache is a shared singleton, so without clearing, items from one test would reach
        // the next.
        ContentCache.getInstance().clear();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void choosePublication() {
        // Most provider actions check for a stored publication id before doing anything.
        PreferenceHelper.setPreference(app, PreferenceHelper.KEY_PUBLICATION_ID, "np_en");
    }

    /**
     * Sends an explicit broadcast to the provider, with the action formed as package name plus
     * suffix. It then idles the main looper so the provider's work, toasts included, finishes
     * before the caller checks.
     */
    private void send(String action, int widgetId) {
        app.sendBroadcast(new Intent(app, NPWidgetProvider.class).setAction(app.getPackageName() + action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placingAWidgetStartsItsFetch() {
        // Placing a widget sets IS_WIDGET_FIRST_TIME to true and starts the fetch service for that
        // id with a refresh request.
        int id = widgets.createWidget(NPWidgetProvider.class, R.layout.widget_layout);
        assertEquals("true", PreferenceHelper.getPreference(app, "IS_WIDGET_FIRST_TIME"));
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(WidgetDataFetchService.class.getName(), fetch.getComponent().getClassName());
        assertEquals(id, fetch.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(fetch.getBooleanExtra("isToBeRefreshed", false));
    }

    @Test
    public void refreshAndSettingsNeedAPublication() {
        int first = widgets.createWidget(NPWidgetProvider.class, R.layout.widget_layout);
        int second = widgets.createWidget(NPWidgetProvider.class, R.layout.widget_layout);
        // Clears the fetch services started by placing the widgets, so later checks see only new
        // starts.
        shadowOf(app).clearStartedServices();

        // Without a publication, refresh only shows a toast and starts no service, and settings
        // shows a different toast.
        send(".widget.ACTION_WIDGET_REFRESH", first);
        assertEquals("Please select a language from the News Point app.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        send(".widget.ACTION_WIDGET_SETTING", second);
        assertEquals("Please open the app once to access the widget.", ShadowToast.getTextOfLatestToast());

        choosePublication();
        send(".widget.ACTION_WIDGET_REFRESH", first);
        // With a publication, refresh shows the loading empty view and starts the fetch service.
        View loading = widgets.getViewFor(first).findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(shadowOf(app).getNextStartedService());

        send(".widget.ACTION_WIDGET_SETTING", second);
        // Settings now opens the settings activity for the second widget's id.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(second, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void fetchedDataShowsTheListOrTheNetworkError() {
        int id = widgets.createWidget(NPWidgetProvider.class, R.layout.widget_layout);
        choosePublication();
        // The first DATA_FETCHED flips the first-time flag to false and opens settings only after
        // a delay: nothing has started at once, but after 2000 ms of looper time the settings
        // activity has.
        send(".widget.DATA_FETCHED", id);
        assertEquals("false", PreferenceHelper.getPreference(app, "IS_WIDGET_FIRST_TIME"));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(WidgetSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the cache still empty, a later DATA_FETCHED shows the network error text.
        send(".widget.DATA_FETCHED", id);
        TextView error = widgets.getViewFor(id).findViewById(R.id.tv_network_error);
        assertEquals("Network Error :(", error.getText().toString());

        ArrayList<FeedItem> items = new ArrayList<>();
        items.add(new FeedItem("1", "Title", null, "np://news/1"));
        // Once one item is cached, the list is shown and the error view is hidden.
        ContentCache.getInstance().saveItems(items);
        send(".widget.DATA_FETCHED", id);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.listViewWidget).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.tv_network_error).getVisibility());
    }

    /**
     * Polls up to 100 rounds with 50 ms sleeps, about five seconds, scanning every broadcast sent
     * so far and returning the first DATA_FETCHED. It returns null on timeout. Because earlier
     * broadcasts stay in that list, callers clear them between fetches.
     */
    private Intent awaitFetched() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ((app.getPackageName() + ".widget.DATA_FETCHED").equals(sent.getAction())) {
                    return sent;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Created on the first startFetch call within a test and reused by later calls.
     */
    private int widgetId;

    private WidgetDataFetchService startFetch(boolean refresh) {
        if (widgetId == 0) {
            widgetId = widgets.createWidget(NPWidgetProvider.class, R.layout.widget_layout);
        }
        Intent intent = new Intent(app, WidgetDataFetchService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("isToBeRefreshed", refresh);
        // Creates the service and delivers one start command with flags 0 and start id 1,
        // returning the service instance.
        return Robolectric.buildService(WidgetDataFetchService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void fetchServiceStopsWithoutAUserAndReportsWithoutASection() throws Exception {
        WidgetDataFetchService service = startFetch(true);
        // Without a publication, the service still posts its foreground notification, id 1008, and
        // then stops itself.
        assertEquals(1008, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(service).isStoppedBySelf());

        choosePublication();
        service = startFetch(true);
        // With a publication but no section URL set in this test, the service still reports
        // DATA_FETCHED for the same widget with isFirstTime set, and stops itself.
        Intent fetched = awaitFetched();
        assertEquals(widgetId, fetched.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(fetched.getBooleanExtra("isFirstTime", false));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void fetchServiceCachesValidItemsAndKeepsThemOnError() throws Exception {
        choosePublication();
        // Points the section URL at the mock server and sets section type 1.
        PreferenceHelper.setPreference(app, "WIDGET_SELECT_SECTION_URL", server.url("/np_en/top").toString());
        PreferenceHelper.getPreferences(app).edit().putInt("SELECT_SECTION_TYPE", 1).apply();
        // Of the three items, the one with an empty title is expected to be dropped, so two are
        // cached and the second is C.
        server.enqueue(new MockResponse().setBody("{\"items\":[{\"id\":\"1\",\"title\":\"A\",\"deepLink\":\"np://a\"},"
                + "{\"id\":\"2\",\"title\":\"\",\"deepLink\":\"np://b\"},{\"id\":\"3\",\"title\":\"C\",\"deepLink\":\"np://c\"}]}"));
        startFetch(false);
        assertNotNull(awaitFetched());
        List<FeedItem> cached = ContentCache.getInstance().getItems();
        assertEquals(2, cached.size());
        assertEquals("C", cached.get(1).getTitle());

        // Removes the first DATA_FETCHED so that awaitFetched waits for the second.
        shadowOf(app).clearBroadcastIntents();
        // A 500 reply leaves the two cached items in place.
        server.enqueue(new MockResponse().setResponseCode(500));
        startFetch(false);
        assertNotNull(awaitFetched());
        assertEquals(2, ContentCache.getInstance().getItems().size());
    }

    @Test
    public void listServiceMakesAFactoryEachTime() {
        WidgetDataService service = Robolectric.buildService(WidgetDataService.class).create().get();
        Intent intent = new Intent();
        // Two calls with the same intent return distinct factory objects.
        assertNotSame(service.onGetViewFactory(intent), service.onGetViewFactory(intent));
    }

    @Test
    public void settingsStoreTheChosenSectionAndReloadTheWidget() {
        choosePublication();
        // Widget id 7 travels in the launch intent and is expected back in the update broadcast.
        WidgetSettingsActivity activity = Robolectric.buildActivity(WidgetSettingsActivity.class,
                new Intent(app, WidgetSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        android.widget.ListView list = activity.findViewById(R.id.widget_sections);
        // Clicking position 1 picks the Videos section: its name, feed URL and type 3 are stored,
        // a section update broadcast goes out for widget 7 and the activity finishes.
        shadowOf(list).performItemClick(1);

        assertEquals("Videos", PreferenceHelper.getPreference(app, "WIDGET_SECTION"));
        assertEquals("https://feeds.example.com/np_en/videos", PreferenceHelper.getPreference(app, "WIDGET_SELECT_SECTION_URL"));
        assertEquals(3, PreferenceHelper.getIntPreference(app, "SELECT_SECTION_TYPE", 0));
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName() + ".widget.ACTION_WIDGET_SECTION_UPDATE", update.getAction());
        assertEquals(7, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }
}
