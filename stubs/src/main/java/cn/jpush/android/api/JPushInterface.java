/* Stand-in for the JPush SDK (its server can't be had): a small working replacement of
 * JPushInterface, written from the app's callers. init makes the registration id once (a UUID in
 * hex) and keeps it in the SharedPreferences "jpush" under "registration_id"; setAlias keeps the
 * alias there under "alias" and answers gotResult(0, alias, null) on the main looper. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {
    private static final String KEY_ID = "registration_id";
    private static boolean debugMode;
    private static boolean crashHandler;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void initCrashHandler(Context context) {
        crashHandler = true;
    }

    public static void init(Context context) {
        if (getRegistrationID(context).isEmpty()) {
            prefs(context).edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** The kept registration id, "" before the first init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
