/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * strings kept in the SharedPreferences file "sc_sp". */
package com.iflytek.framebase.utils;

import android.content.Context;

public class SpUtil {

    private static final String NAME = "sc_sp";

    /** The stored value, or "" when the key is absent. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
