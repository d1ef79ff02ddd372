/*
 * Handles a tap on a push notification delivered through a phone-maker channel. onMessage parses
 * the "body" extra into a UMessage, opens ScWebActivity with the raw body, posts a PushEvent
 * carrying the same body, reports the message to the push service and then finishes. The activity
 * stays registered with EventBus from onCreate to onDestroy.
 */
package com.iflytek.smartcity.utils.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.event.PushEvent;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MfrMessageActivity extends UmengNotifyClickActivity {

    private static final String TAG = MfrMessageActivity.class.getSimpleName();
    /**
     * Raw JSON body of the last handled message; both the launch extra and the event take it from
     * here.
     */
    private String message;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }



    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        try {
            message = intent.getStringExtra("body");
            Log.e("smartcity-umM", message + "-=-=-=-=");
            // The body must be valid JSON. A null or malformed body throws here and skips every
            // step up to finish.
            UMessage msg = new UMessage(new JSONObject(message));
            Log.e("smartcity-umM", "msg=" + new Gson().toJson(msg));
            Log.e("smartcity-umM", "custom=" + msg.custom);
            Log.e("smartcity-umM", "title=" + msg.title);
            Log.e("smartcity-umM", "text=" + msg.text);
            Log.e("smartcity-umM", "extra=" + msg.extra);

            NotificationModel notificationModel = new NotificationModel();

            notificationModel.setTitle(msg.title);
            notificationModel.setContent(msg.text);
            if(msg.extra != null){
                String type = msg.extra.get("type");
                String sub_type = msg.extra.get("sub_type");
                String id = msg.extra.get("id");
                if(msg.extra.get("url") != null){
                    notificationModel.setUrl(msg.extra.get("url"));
                }
                notificationModel.setType(type);
                notificationModel.setSub_type(sub_type);
                notificationModel.setId(id);
            }

            Intent intentW = new Intent(this, ScWebActivity.class);
            // This key and the matching isAlive value differ from the ones
            // NotificationClickReceiver uses, which lets receivers tell the two tap paths apart.
            intentW.putExtra("event_app_norunning_to_detail", this.message);

            PushEvent pushEvent = new PushEvent();
            pushEvent.isAlive = "event_app_norunning_to_detail";
            pushEvent.msgBody = this.message;

            //百度地图 隐私授权
            SDKInitializer.setAgreePrivacy(MyApplication.getInstance(), true);
            // Privacy consent for the map and location libraries is set before startActivity, so
            // it is already in place when the web screen opens.
            LocationClient.setAgreePrivacy(true);


            startActivity(intentW);

            EventBus.getDefault().post(pushEvent);

            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
        } catch (Exception e) {
            Log.e("smartcity-umM", "推送解析报错：" + e.getMessage());
            ScLogUtil.e(e);
        }
        // Runs whether or not parsing succeeded, so the activity never stays on screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object) {

    }
}
