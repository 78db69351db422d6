package com.ixvevel.languages.application;

/**
 * The application class named in the manifest; its component and injection come from
 * Hilt_LanguagesApplication.
 */
public class LanguagesApplication extends Hilt_LanguagesApplication {
}
