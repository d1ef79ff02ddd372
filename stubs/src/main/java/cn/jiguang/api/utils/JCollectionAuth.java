/* Stand-in for the JPush (Jiguang) SDK (its server can't be had): only records whether data
 * collection is allowed. */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean allowed) {
        auth = allowed;
    }
}
