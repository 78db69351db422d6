/*
 * Keeps the config as a Gson JSON string and the country as a plain string, both in one private
 * preferences file. Each read parses the stored JSON again, so every getConfig call returns a new
 * object. Writes use apply, so they are written to disk in the background while later reads see
 * the new value at once.
 */
package com.melnoto.andbeyondmedia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

/** Keeps the fetched SDK config and the detected country in the SDK's preferences. */
public class StoreService {
    private static final String PREFERENCES = "andbeyondmedia";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_COUNTRY = "detected_country";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public StoreService(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Nullable
    public SDKConfig getConfig() {
        String json = preferences.getString(KEY_CONFIG, null);
        // Null means no config has been saved yet.
        return json == null ? null : gson.fromJson(json, SDKConfig.class);
    }

    public void setConfig(SDKConfig config) {
        preferences.edit().putString(KEY_CONFIG, gson.toJson(config)).apply();
    }

    @Nullable
    public String getDetectedCountry() {
        return preferences.getString(KEY_COUNTRY, null);
    }

    public void setDetectedCountry(@Nullable String country) {
        // A null country removes the key from the preferences, so getDetectedCountry then returns
        // null.
        preferences.edit().putString(KEY_COUNTRY, country).apply();
    }
}
