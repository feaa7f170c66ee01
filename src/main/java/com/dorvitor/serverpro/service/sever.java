/*
 * Static settings reader over the default shared preferences, where values such as the order
 * server "url" live; any Context of the app reaches the same store.
 */
package com.dorvitor.serverpro.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class sever {

    /**
     * The string stored under key in the default shared preferences, or def when there is none.
     */
    public static String getPrefc(String key, String def, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, def);
    }
}
