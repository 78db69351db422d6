/*
 * Hosts LiveUiFragment in a minimal activity and moves Robolectric's main-looper clock forward
 * with idleFor, so the countdown runs through to the end screen. Tapping info adds an
 * InfoSheetFragment under the tag "infoFragment", and tapping its close button removes it. Host
 * supplies the container with id frameLayout, and its tag "live" lets the test find the fragment's
 * view.
 */
package in.slike.player.ui.liveui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import in.slike.player.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The live countdown swaps to the end screen; the info button opens and closes the sheet. */
@RunWith(RobolectricTestRunner.class)
public class LiveUiFragmentTest {

    /** A host with the frameLayout container the fragment adds its sheet to. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so it is in place while the activity sets
            // itself up.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            FrameLayout content = new FrameLayout(this);
            // A generated id gives the fragment transaction a container to add to.
            content.setId(View.generateViewId());
            FrameLayout sheet = new FrameLayout(this);
            sheet.setId(R.id.frameLayout);
            root.addView(content);
            // The sheet container is added after the content, so FrameLayout draws it on top.
            root.addView(sheet);
            setContentView(root);
            // commitNow attaches the fragment at once, so its view exists by the time setup()
            // returns.
            getSupportFragmentManager().beginTransaction().add(content.getId(), LiveUiFragment.newInstance(), "live").commitNow();
        }
    }

    @Test
    public void countdownEndsOnTheEndScreenAndInfoSheetOpensAndCloses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View root = host.getSupportFragmentManager().findFragmentByTag("live").requireView();
        // Advancing the clock by 10 ms runs the first tick, which shows 00 hours and 19 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("00", ((TextView) root.findViewById(R.id.hour)).getText().toString());
        assertEquals("19", ((TextView) root.findViewById(R.id.second)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.end_screen).getVisibility());

        // 21 more seconds take the clock past the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, root.findViewById(R.id.end_screen).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.start_screen).getVisibility());

        root.findViewById(R.id.info).performClick();
        // Idling runs the pending fragment transaction, so the sheet can be looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        InfoSheetFragment sheet = (InfoSheetFragment) host.getSupportFragmentManager().findFragmentByTag("infoFragment");
        assertNotNull(sheet);
        View sheetView = sheet.requireView();
        TabLayout tabs = sheetView.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        // The tab title carries six spaces on each side.
        assertEquals("      Attachments      ", tabs.getTabAt(1).getText().toString());
        assertEquals(2, ((ViewPager2) sheetView.findViewById(R.id.viewpager)).getAdapter().getItemCount());

        // Close removes the sheet, and the next idle runs that transaction.
        sheetView.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("infoFragment"));
    }
}
