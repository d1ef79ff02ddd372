/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * app-level switches. */
package com.iflytek.framebase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ScAppUtil {

    /** Turns ScLogUtil's debug logs on when the app is built debuggable, off otherwise. */
    public static void syncIsDebug(Context context) {
        ScLogUtil.isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
