/*
 * Lets the user pick what an app widget shows from three parallel resource arrays of names, paths
 * and types. A tap stores the choice, broadcasts the update to the widget provider, and closes
 * with an OK result.
 */
package com.ixvevel.np.shared.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.np.shared.R;

import prefs.PreferenceHelper;

/**
 * The widget's settings: the user picks the section it shows. The choice is stored
 * ("WIDGET_SECTION", "WIDGET_SELECT_SECTION_URL", "SELECT_SECTION_TYPE") and the widget is told to
 * reload (ACTION_WIDGET_SECTION_UPDATE).
 */
public class WidgetSettingsActivity extends AppCompatActivity {

    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_settings);
        setTitle(R.string.widget_settings_title);
        // When the launching intent has no widget id, this stays INVALID_APPWIDGET_ID and is still
        // passed on in the broadcast and the result.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        final String[] names = getResources().getStringArray(R.array.widget_section_names);
        final String[] paths = getResources().getStringArray(R.array.widget_section_paths);
        final int[] types = getResources().getIntArray(R.array.widget_section_types);
        ListView list = findViewById(R.id.widget_sections);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The three arrays are indexed by the same position, so they must match in length and
        // order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            choose(names[position], paths[position], types[position]);
        });
    }

    public int getWidgetId() {
        return widgetId;
    }

    private void choose(String name, String path, int type) {
        String feedBase = getString(R.string.widget_feed_base_url);
        PreferenceHelper.setPreference(this, "WIDGET_SECTION", name);
        // The URL joins the base string, the publication id, a slash and the path; for example,
        // base B, id 12 and path city give B12/city.
        PreferenceHelper.setPreference(this, "WIDGET_SELECT_SECTION_URL",
                feedBase + PreferenceHelper.getPublicationId(this) + "/" + path);
        PreferenceHelper.getPreferences(this).edit().putInt("SELECT_SECTION_TYPE", type).apply();
        Intent update = new Intent(this, NPWidgetProvider.class)
                .setAction(getPackageName() + ".widget.ACTION_WIDGET_SECTION_UPDATE")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        sendBroadcast(update);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }
}
