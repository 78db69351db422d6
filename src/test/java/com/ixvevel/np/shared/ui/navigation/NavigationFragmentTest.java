/*
 * Robolectric tests for NavigationFragment, the drawer that loads its layout from a feed URL.
 * setUp starts a MockWebServer on loopback, installs a fresh RequestQueue and loads four sections
 * with set categories into SectionManager's drawer data; tearDown undoes all three. drawer()
 * serves one feed, adds the fragment, sets the region, calls onMasterFeed with the server URL,
 * checks the request, pumps the main looper until the progress bar hides and lays out the list.
 * rowsOf and firstRowOf then count the RowAdapter entries by the type of their inner adapter.
 */
package com.ixvevel.np.shared.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.RequestQueue;
import com.ixvevel.np.shared.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import config.RegionConfig;
import core.RequestManager;
import drawer.MenuGroupAdapter;
import drawer.SectionAdapter;
import drawer.SectionGroupAdapter;
import hh.AdFetchResult;
import lg.AdConfigSet;
import managers.SectionManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import prefs.PreferenceHelper;
import sections.AllSection;
import sections.BottomBarSection;
import ui.RowAdapter;

@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {

    /**
     * The feed has seven quick links, a group that asks for all sections, and a menu group with a
     * LogOut item and a link item.
     */
    private static final String FEED = "{\"quickLinks\":["
            + "{\"title\":\"Q1\"},{\"title\":\"Q2\"},{\"title\":\"Q3\"},{\"title\":\"Q4\"},{\"title\":\"Q5\"},{\"title\":\"Q6\"},{\"title\":\"Q7\"}],"
            + "\"groups\":[{\"allSections\":true},{\"items\":[{\"type\":\"LogOut\",\"title\":\"Log out\"},{\"type\":\"link\",\"title\":\"About\"}]}]}";

    private final MockWebServer server = new MockWebServer();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; server.url later gives the real address.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // A fresh queue per test; tearDown sets it back to null.
        RequestManager.setRequestQueue(new RequestQueue());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<BottomBarSection> sections = new ArrayList<>();
        // Each pair is a section id and its category number; the category is written below by
        // reflection.
        for (String[] s : new String[][]{{"Top-01", "1"}, {"Home-Btm-01", "1"}, {"Home-01", "2"}, {"City-01", "3"}}) {
            BottomBarSection section = new BottomBarSection(s[0], s[0] + " name");
            sections.add(section);
            section.setType(0);
            setCategory(section, Integer.parseInt(s[1]));
        }
        // These four sections are the drawer data that the all-sections group draws from.
        SectionManager.getInstance(activity).setDrawerData(new AllSection(sections), null);
    }

    private static void setCategory(BottomBarSection section, int category) {
        try {
            java.lang.reflect.Field field = BottomBarSection.class.getDeclaredField("category");
            field.setAccessible(true);
            field.setInt(section, category);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so the test fails at once instead of
            // running with a wrong category.
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() throws Exception {
        RequestManager.setRequestQueue(null);
        // An empty AllSection replaces the test sections so later tests start with no drawer data.
        SectionManager.getInstance(activity).setDrawerData(new AllSection(), null);
        server.shutdown();
    }

    private NavigationFragment drawer(String feed) throws InterruptedException {
        server.enqueue(new MockResponse().setBody(feed));
        NavigationFragment drawer = new NavigationFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, drawer).commitNow();
        // The region is set before onMasterFeed, and the check below shows it is read when the
        // feed URL is built, giving "?region=in".
        PreferenceHelper.setPreference(activity, RegionConfig.KEY_REGION, "in");
        drawer.onMasterFeed(new AdFetchResult(new AdConfigSet(false)).setUrls(
                new AdFetchResult.Urls(server.url("/nav").toString())));
        // Waits up to five seconds for the fragment's fetch to reach the server.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/nav?region=in", request.getPath());
        RecyclerView list = drawer.getView().findViewById(R.id.nav_recyclerview);
        // The response is handled off the main thread and posted back, so the loop idles the main
        // looper and sleeps 20 ms, up to 100 times (about two seconds), until the progress bar is
        // no longer visible.
        for (int i = 0; i < 100 && drawer.getView().findViewById(R.id.progressbar).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The list has no real window size, so it is measured and laid out at 1000×4000 px; this
        // binds view holders so findViewHolderForAdapterPosition finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return drawer;
    }

    /**
     * Counts the root RowAdapter entries whose adapter is an instance of type; subclasses count
     * too.
     */
    private static int rowsOf(RecyclerView list, Class<?> type) {
        RowAdapter root = (RowAdapter) list.getAdapter();
        int rows = 0;
        for (int i = 0; i < root.getItemCount(); i++) {
            if (type.isInstance(root.getEntry(i).adapter)) {
                rows++;
            }
        }
        return rows;
    }

    /**
     * Gives the index of the first such entry, or -1 if there is none.
     */
    private static int firstRowOf(RecyclerView list, Class<?> type) {
        RowAdapter root = (RowAdapter) list.getAdapter();
        for (int i = 0; i < root.getItemCount(); i++) {
            if (type.isInstance(root.getEntry(i).adapter)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void rendersTheFeedFromTheServerAndATapOpensTheSection() throws InterruptedException {
        NavigationFragment drawer = drawer(FEED);
        RecyclerView list = drawer.getView().findViewById(R.id.nav_recyclerview);

        assertEquals(10, rowsOf(list, SectionAdapter.class));
        // Home-Btm-01 is left out and the region's home section comes first.
        assertEquals(2, rowsOf(list, SectionGroupAdapter.class));
        // The items group gives one menu row.
        assertEquals(1, rowsOf(list, MenuGroupAdapter.class));

        // The first section-group row is the header showing "Home-01 name", and the row after it
        // is the first section below that header.
        int first = firstRowOf(list, SectionGroupAdapter.class);
        assertEquals("Home-01 name", ((TextView) list.findViewHolderForAdapterPosition(first).itemView).getText().toString());
        list.findViewHolderForAdapterPosition(first + 1).itemView.performClick();
        // The click starts an activity; Robolectric records it instead of opening it, and the
        // intent carries the section id and the analytics path.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("Top-01", opened.getStringExtra("sectionId"));
        assertEquals("LeftDrawer/All Section", opened.getStringExtra("gaPath"));
    }

    @Test
    public void anErrorFeedChangesOnlyTheHeader() throws InterruptedException {
        // The feed's error flag shows a visible error header with a fixed message, and no section
        // or menu rows are built.
        NavigationFragment drawer = drawer("{\"error\":true}");
        TextView header = drawer.getView().findViewById(R.id.network_error_text);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Could not load the sections", header.getText().toString());
        RecyclerView list = drawer.getView().findViewById(R.id.nav_recyclerview);
        assertEquals(0, rowsOf(list, SectionAdapter.class) + rowsOf(list, MenuGroupAdapter.class));
    }

    @Test
    public void theThemeSwitchesAndSignInOpensTheLoginScreen() throws InterruptedException {
        NavigationFragment drawer = drawer(FEED);
        // From the default setting, one switch stores theme selection 1.
        drawer.onThemeChangeRequested();
        assertEquals(1, PreferenceHelper.getPreferences(activity).getInt("themeselection", -1));
        // Following a dark system theme, the switch goes to light.
        RuntimeEnvironment.setQualifiers("+night");
        // Selection 2 is stored so the switch starts from the mode that follows the system, which
        // is now night.
        PreferenceHelper.getPreferences(activity).edit().putInt("themeselection", 2).apply();
        drawer.onThemeChangeRequested();
        assertEquals(0, PreferenceHelper.getPreferences(activity).getInt("themeselection", -1));

        // A null argument still starts the login screen, and the flag marks it as opened from
        // settings.
        drawer.onLoginRequired(null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("sso_login", login.getStringExtra("fragmentName"));
        assertTrue(login.getBooleanExtra("sso_login_from_settings", false));
    }
}
