/* Stand-in for the Umeng push SDK (its server can't be had): a small working replacement of
 * PushAgent, written from the app's callers. The device token is made once on the device (a UUID
 * in hex) and kept in the SharedPreferences "umeng_push" under "device_token"; register answers it
 * synchronously through onSuccess. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {
    private static final String KEY_TOKEN = "device_token";
    private static PushAgent instance;

    private final SharedPreferences prefs;
    private boolean appStarted;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Only records that the app started. */
    public void onAppStart() {
        appStarted = true;
    }

    public void register(UPushRegisterCallback callback) {
        String token = getRegistrationId();
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        callback.onSuccess(token);
    }

    /** The kept device token, "" before the first register. */
    public String getRegistrationId() {
        return prefs.getString(KEY_TOKEN, "");
    }
}
