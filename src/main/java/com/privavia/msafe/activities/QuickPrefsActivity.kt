package com.privavia.msafe.activities

import android.os.Bundle
import android.preference.PreferenceActivity
import com.privavia.msafe.R

/**
 * Settings screen for the keys that app.export.Preferences reads from the default preferences.
 */
class QuickPrefsActivity : PreferenceActivity() {
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }
}
