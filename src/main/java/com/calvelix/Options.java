package com.calvelix;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that Main reads from the default SharedPreferences.
 */
public class Options extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options);
    }
}
