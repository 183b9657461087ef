/*
 * Reads and writes strings in the default SharedPreferences.
 */
package nz.co.selvevan.agent.android.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Plain string values kept in the app's default SharedPreferences.
 */
public class PreferencesHelper {

    /**
     * Null when nothing is stored under key.
     */
    public static String getPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void setPreference(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background; a null value removes
        // the key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
