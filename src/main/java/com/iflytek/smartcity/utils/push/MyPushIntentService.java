/*
 * Turns each incoming push message into a system notification. onMessage parses the "body" extra
 * into a UMessage and copies the title, text, raw body and extras into a NotificationModel. It
 * then builds a notification on the "high_system" channel on Android O and later, or with a
 * big-text style before O, attaches a tap broadcast and posts it. createNotification stores its
 * result in the shared builder field, which JumpAty and onMessage use next, so it must run first.
 * The static notidicationId rises by one per message, which keeps each tap PendingIntent distinct.
 */
package com.iflytek.smartcity.utils.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.smartcity.R;
import com.iflytek.smartcity.application.MyApplication;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 继承UmengMessageService，覆写onMessage，当收到推送消息信息时，该函数会被调用。
 * */
public class MyPushIntentService extends UmengMessageService {
    /**
     * Static, so the count carries across service instances within the same process; it starts at
     * 1.
     */
    private static int notidicationId = 1;//通知id，同时用作点击响应的请求码
    private String message;
    private NotificationManager notificationManager;
    private Notification.Builder builder;

    private Handler mHandler;
    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            message = intent.getStringExtra("body");
            Log.e("smartcity-um", message + "-=-=-=-=");
            // A null or non-JSON body throws here; the catch logs it and no notification is
            // posted.
            UMessage msg = new UMessage(new JSONObject(message));
            Log.e("smartcity-um", "msg=" + new Gson().toJson(msg));
            Log.e("smartcity-um", "custom=" + msg.custom);
            Log.e("smartcity-um", "title=" + msg.title);
            Log.e("smartcity-um", "text=" + msg.text);
            Log.e("smartcity-um", "extra=" + msg.extra);

            NotificationModel notificationModel = new NotificationModel();

            notificationModel.setTitle(msg.title);
            notificationModel.setContent(msg.text);
            // The raw body is kept so the tap broadcast can hand it on unchanged.
            notificationModel.setBodydetail(intent.getStringExtra("body"));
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

            // Fetched before createNotification because the O path uses it to register the
            // channel.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotification(context, notificationModel);    //创建通知
            // JumpAty uses notidicationId as the request code and then increments it, so notify
            // below uses the next value. With the counter at 1, the PendingIntent gets code 1 and
            // the notification id 2, and the next message starts from 2.
            JumpAty(builder, notificationModel);
            Notification notification = builder.build();

            notificationManager.notify(notidicationId, notification);

			 Log.e("smartcity-um", "notidicationId = " + notidicationId);
            // Both the click and the dismissal are reported as soon as the notification is posted,
            // not when the user acts on it.
            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
        } catch (Exception e) {
            Log.e("smartcity-um", "推送解析报错：" + e.getMessage());
            ScLogUtil.e(e);
        }

    }


    /**
     * 创建通知栏
     */

    private void createNotification(Context context, NotificationModel notificationModel) {
        int icon = R.drawable.iv_logo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing "high_system" channel does not change its importance on
            // devices that already have it.
            createNotificationUpO(context, "high_system", "推送", NotificationManager.IMPORTANCE_HIGH, notificationModel, icon);
        } else {
            createNotificationDownO(context, notificationModel, icon);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationUpO(Context context, String channelId, String channelName, int importance, NotificationModel model, int icon) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
         if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
         }
        Notification.MessagingStyle style = new Notification.MessagingStyle(channelName);
        // The message is stamped with its arrival time.
        Notification.MessagingStyle.Message message = new Notification.MessagingStyle.Message(model.getContent(),System.currentTimeMillis(),model.getTitle());
        builder = new Notification.Builder(context, channelId);
        builder.setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setStyle(style.addMessage(message))
                .setContentTitle(model.getTitle())
                .setContentText(model.getContent())
                .setAutoCancel(true);

    }

    /**
     * Pre-O path without a channel. The big-text style shows the full content when expanded, with
     * the title repeated as its heading, and auto-cancel removes the notification once tapped.
     */
    private void createNotificationDownO(Context context, NotificationModel model, int icon) {
        Notification.BigTextStyle style = new Notification.BigTextStyle().setBigContentTitle(model.getTitle()).bigText(model.getContent());
        builder = new Notification.Builder(context);
        builder.setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setStyle(style)
                .setContentTitle(model.getTitle())
                .setContentText(model.getContent())
                .setAutoCancel(true);
    }

    /**
     * Attaches a broadcast PendingIntent aimed at NotificationClickReceiver, carrying the raw body
     * under "event_app_running_to_detail". The action string must match the one that receiver
     * checks.
     */
    public void JumpAty(Notification.Builder builder, NotificationModel model){//点击通知栏监听
        Log.e("JumpAty","app是否在前台：AppIsRunning = " + MyApplication.checkAppIsRunning(MyApplication.getAppContext()));

        Intent intentReceiver = new Intent(this, NotificationClickReceiver.class);
        intentReceiver.setAction("notification_clicked_dhgx");
        intentReceiver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentReceiver.putExtra("event_app_running_to_detail", model.getBodydetail());


        // A distinct request code per notification creates a separate PendingIntent each time, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification still on
        // screen.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, notidicationId++, intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent1);
    }

}
