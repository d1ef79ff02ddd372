/*
 * Receives the broadcast fired when a notification posted by MyPushIntentService is tapped, and
 * republishes it on EventBus as a PushEvent carrying the raw message body. backgroud is true when
 * the app is not running and false when it is.
 */
package com.iflytek.smartcity.utils.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.event.PushEvent;

import org.greenrobot.eventbus.EventBus;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("notification_clicked_dhgx".equals(intent.getAction())) {
            PushEvent pushEvent = new PushEvent();
            pushEvent.isAlive = "event_app_running_to_detail";
            pushEvent.msgBody = intent.getStringExtra("event_app_running_to_detail");
            if(MyApplication.checkAppIsRunning(MyApplication.getAppContext())){
                pushEvent.backgroud = false;
            }else {
                pushEvent.backgroud = true;
            }
            EventBus.getDefault().post(pushEvent);

        }
    }
}
