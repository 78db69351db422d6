package injection;

import com.ixvevel.languages.application.LanguagesApplication;

/** Injects the members of the application. */
public interface LanguagesApplicationInjector {
    void injectLanguagesApplication(LanguagesApplication application);
}
