/*
 * Application class that reads the same ad preference as AdwowActivity at process start and
 * initialises the AdWow SDK with the app key and secret only when ads are on.
 */
package com.lantevik.chemistry;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.adwow.sdk.AdWow;

public class AdwowApp extends Application {

    private static final String AW_APP_KEY = "YOUR_ADWOW_APP_KEY";
    private static final String AW_APP_SECRET = "YOUR_ADWOW_APP_SECRET";

    private static boolean doShowAdv = false;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            doShowAdv = checkPreferences();
            if(doShowAdv) {
                AdWow.getInstance();
                AdWow.init(this, AW_APP_KEY, AW_APP_SECRET);
            }
        }
        catch(Exception e) {
            // If the preference read or SDK initialisation throws, ads are treated as off and
            // startup continues.
            doShowAdv = false;
        }
    }

    public boolean checkPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String val = settings.getString("settings_select_adv_key", "normal");
        return val.equals("normal");
    }

}
