/* Stand-in for the ChinaUMS unified pay SDK (billing; not served): it takes the request, logs it
 * and pays nothing; nothing is ever answered as paid. */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "not paid (stand-in): channel " + request.payChannel);
    }
}
