/*
 * Supplies the GDPR base application with a language-specific settings object built from the given
 * context.
 */
package com.ixvevel.languages.application

import android.content.Context
import base.GdprBaseApplication
import languages.LanguagesGdprSettings
import settings.GdprSettings

class LanguagesGDPRApplication : GdprBaseApplication() {
    override fun createSettings(context: Context): GdprSettings = LanguagesGdprSettings(context)
}
