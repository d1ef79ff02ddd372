/* Stand-in for the maker's framebase library (not served), written from the app's callers only. */
package com.iflytek.framebase.utils;

public class ScStringUtil {

    /** True when s has at least one non-whitespace character. */
    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }
}
