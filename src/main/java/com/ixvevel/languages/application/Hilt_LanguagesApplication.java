/*
 * Application base that owns this app's Hilt component and injects the application into it. A
 * supplier builds the component and passes this instance as the application context. onCreate
 * injects before the superclass setup runs, so injected fields are filled by the time
 * SharedApplication's startup code executes.
 */
package com.ixvevel.languages.application;

import com.ixvevel.np.shared.application.SharedApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import injection.LanguagesApplicationInjector;

public abstract class Hilt_LanguagesApplication extends SharedApplication implements GeneratedComponentManager<Object> {

  /**
   * generatedComponent always goes through this manager, which gets the component from the
   * supplier below.
   */
  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(
          new ComponentSupplier() {
            @Override
            public Object get() {
              return LanguagesApplicationComponent.builder().applicationContextModule(new ApplicationContextModule(Hilt_LanguagesApplication.this)).build();
            }
          });

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  private boolean injected = false;

  @Override
  public void onCreate() {
    injectOnce();
    super.onCreate();
  }

  protected void injectOnce() {
    // The flag makes repeated calls harmless, because only the first call injects.
    if (!injected) {
      injected = true;
      ((LanguagesApplicationInjector) generatedComponent()).injectLanguagesApplication(((LanguagesApplication) UnsafeCasts.<LanguagesApplication>unsafeCast(this)));
    }
  }
}
