/*
 * Holds the ApplicationContextModule passed to its builder and acts as the
 * LanguagesApplicationInjector. The required order is builder(), then
 * applicationContextModule(module), then build(). build fails if no module was set.
 */
package com.ixvevel.languages.application;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

import injection.LanguagesApplicationInjector;

/**
 * The application's component, written by hand in place of Hilt's generated one. The application
 * has no injected members, so injection has nothing to set.
 */
public final class LanguagesApplicationComponent implements LanguagesApplicationInjector {

    private final ApplicationContextModule applicationContextModule;

    private LanguagesApplicationComponent(ApplicationContextModule applicationContextModule) {
        this.applicationContextModule = applicationContextModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void injectLanguagesApplication(LanguagesApplication application) {
        // LanguagesApplication declares no @Inject members.
    }

    public static final class Builder {
        private ApplicationContextModule applicationContextModule;

        private Builder() {
        }

        public Builder applicationContextModule(ApplicationContextModule module) {
            // A null module is rejected when it is set, so the check in build catches only a
            // module that was never set.
            if (module == null) {
                throw new NullPointerException("applicationContextModule");
            }
            this.applicationContextModule = module;
            return this;
        }

        public LanguagesApplicationComponent build() {
            // The message names the class, as in
            // "dagger.hilt.android.internal.modules.ApplicationContextModule must be set".
            if (applicationContextModule == null) {
                throw new IllegalStateException(ApplicationContextModule.class.getCanonicalName() + " must be set");
            }
            return new LanguagesApplicationComponent(applicationContextModule);
        }
    }
}
