/*
 * Preference file name and request codes shared across the app's activities.
 */
package com.briridor.mobileapp.config;

public class Constants {

    public static final String MY_PREFS_NAME = "best_bazar_pref";


    public static final int INTENT_QR = 1001;
    public static final int INTENT_LOCATION = 1002;

}
