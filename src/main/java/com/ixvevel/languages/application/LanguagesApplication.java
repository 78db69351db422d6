package com.ixvevel.languages.application;

import androidx.work.Configuration;

/**
 * The application class named in the manifest; its component and injection come from
 * Hilt_LanguagesApplication. It gives WorkManager its configuration on demand (no manifest merger
 * adds WorkManager's start-up initializer).
 */
public class LanguagesApplication extends Hilt_LanguagesApplication implements Configuration.Provider {
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
