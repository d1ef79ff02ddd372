/* Stand-in for the maker's mobilex library (not served), written from the app's callers only:
 * strings kept in the SharedPreferences file "mobilex_preferences". */
package com.iflytek.mobilex.utils;

import android.content.Context;

public class PreferencesUtils {

    private static final String NAME = "mobilex_preferences";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
