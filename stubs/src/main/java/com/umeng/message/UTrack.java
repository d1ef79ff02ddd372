/* Stand-in for the Umeng push SDK (its server can't be had): UTrack only logs what it would
 * report. */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final String TAG = "UTrack";
    private static final UTrack INSTANCE = new UTrack();

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void trackMsgClick(UMessage msg) {
        Log.d(TAG, "trackMsgClick " + msg.title);
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.d(TAG, "trackMsgDismissed " + msg.title);
    }
}
