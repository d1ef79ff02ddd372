/* Stand-in for the maker's mobilex library (not served), written from the app's callers only. */
package com.iflytek.mobilex.utils;

public class StringUtils {

    /** True for null, "" and whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
