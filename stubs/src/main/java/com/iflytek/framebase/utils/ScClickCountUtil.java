/* Stand-in for the maker's framebase library (not served), written from the app's callers only:
 * filters out repeated taps. */
package com.iflytek.framebase.utils;

import android.os.SystemClock;

public class ScClickCountUtil {

    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClick = -1;

    /** True when the tap should be taken: the first one, or one more than 500 ms after the last taken. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < MIN_INTERVAL_MS) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
