/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * logging through android.util.Log; d and i only while the debug flag is on (ScAppUtil.syncIsDebug). */
package com.iflytek.framebase.utils;

import android.util.Log;

public class ScLogUtil {

    private static final String TAG = "ScLog";
    /** Set by ScAppUtil.syncIsDebug from the app's debuggable flag. */
    static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
