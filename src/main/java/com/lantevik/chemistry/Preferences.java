package com.lantevik.chemistry;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, with the ads choice under "settings_select_adv_key".
 */
public class Preferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

}
