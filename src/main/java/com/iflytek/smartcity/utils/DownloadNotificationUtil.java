/*
 * Shows and updates one progress notification per downloaded file. The constructor builds a single
 * Notification.Builder titled with the file name, and on Android O and later first creates a
 * low-importance channel. showDownNotify and downloadNotification change that builder and post it
 * again under the same id, so each call replaces the previous notification instead of adding
 * another. Call showDownNotify first, then downloadNotification as progress changes, and
 * cancleProgressNotify to remove it.
 */
package com.iflytek.smartcity.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.iflytek.smartcity.R;

import java.io.File;

/**
 * 下载进度通知：标题为文件名，进度 0..100。每个本地路径一条通知。
 */
public class DownloadNotificationUtil {
    private static final String CHANNEL_ID = "download";

    private final Context context;
    private final NotificationManager manager;
    private final Notification.Builder builder;
    private final int notifyId;

    public DownloadNotificationUtil(String localPath, Context context) {
        this.context = context.getApplicationContext();
        // The id comes from the path, so two instances for the same path drive the same
        // notification.
        this.notifyId = localPath.hashCode();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with the same id does not add a second channel, so every
            // instance can safely make this call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setOnlyAlertOnce keeps later progress updates from sounding or vibrating again.
        builder.setSmallIcon(R.drawable.iv_logo)
                .setContentTitle(new File(localPath).getName())
                .setOnlyAlertOnce(true);
    }

    /**
     * 显示进度为 0 的下载通知。
     */
    public void showDownNotify() {
        builder.setContentText(context.getString(R.string.downloading))
                .setProgress(100, 0, false)
                .setOngoing(true);
        manager.notify(notifyId, builder.build());
    }

    /**
     * 更新下载进度；到 100 时通知不再常驻。
     */
    public void downloadNotification(int progress) {
        // Progress 40 shows "40%" and stays ongoing and not auto-cancelled; 100 or more makes the
        // notification dismissable and clears it when tapped.
        builder.setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(progress < 100)
                .setAutoCancel(progress >= 100);
        manager.notify(notifyId, builder.build());
    }

    /**
     * 取消下载通知。
     */
    public void cancleProgressNotify() {
        manager.cancel(notifyId);
    }
}
