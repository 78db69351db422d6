/*
 * Runs by hand through main, which starts the single launch test with JUnitCore. The test builds
 * LanguageMainActvity, settles the main looper, lays the window out at a fixed 1080x1920 and
 * prints the view tree depth-first.
 */
package com.ixvevel.languages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevel.languages.activity.LanguageMainActvity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app and its launcher activity under Robolectric and prints the visible views (not picked up by surefire). */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    /**
     * An explicitly set usePreinstrumentedJars property is left alone; otherwise it defaults to
     * false. The exit status is 0 only when the test passed.
     */
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        LanguageMainActvity activity = Robolectric.buildActivity(LanguageMainActvity.class).setup().get();
        // Runs work posted during setup so that the printed tree shows the settled screen.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Exact specs force the decor view to 1080x1920, so the printed sizes come from layout
        // instead of staying 0x0.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("=== " + activity.getClass().getName() + " (theme " + activity.getResources()
                .getResourceEntryName(activity.getApplicationInfo().theme) + ")");
        dump(root, 0);
    }

    /**
     * Skips any view that is not VISIBLE together with its whole subtree, and indents two spaces
     * per depth. For example, a visible TextView at depth 1 prints as '  TextView #title "Hi"
     * [1080x120]'.
     */
    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id with no resource entry makes the lookup throw; the name is then left out and
            // the dump carries on.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (RuntimeException ignored) { }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
