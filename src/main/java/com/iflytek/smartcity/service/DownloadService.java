/*
 * Downloads files with the application's ThinDownloadManager on the IntentService worker thread:
 * either each picture of a Gson-parsed welcome banner, or one url from the intent. Each request
 * gets a progress notification, and its id is stored in the static MyApplication.downloadId, which
 * gates new work and is compared in the listener callbacks. Toasts are posted to the main looper
 * through mHandler unless type is "noToast". When a download completes, an image may be added to
 * the gallery, and when type is blank the file is opened.
 */
package com.iflytek.smartcity.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.iflytek.framebase.utils.ScFileUtil;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.framebase.utils.ScToastUtil;
import com.iflytek.mobilex.utils.StringUtils;
import com.iflytek.smartcity.R;
import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.model.WelcomeBanner;
import com.iflytek.smartcity.utils.DownloadNotificationUtil;
import com.iflytek.smartcity.utils.SysCode;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * @className DownloadService
 * @description: 文件下载服务
 */
public class DownloadService extends IntentService {

    private boolean isDownImg;
    private String filesName;
    private String type;
    private Handler mHandler;
    private ThinDownloadManager downloadManager;
    private DownloadRequest request;
    private DownloadNotificationUtil notificationControl;
    private Context context;
    private MyApplication application;
    /**
     * Static and overwritten before each initDownload call, which reads it together with localPath
     * to build the request.
     */
    private static String url;
    /**
     * The completion callback reads this field at the moment it runs, not a copy taken when the
     * request was built.
     */
    private String localPath;
    private WelcomeBanner welcomeBanner;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        context = this;
        application = (MyApplication) getApplicationContext();
        super.onCreate();
    }

    //onHandleIntent运行在工作线程中  线程内轻量级任务可以不用启动线程，直接在此处实现
    @Override
    protected void onHandleIntent(Intent intent) {
        // Handler on the main looper, so toasts run on the main thread rather than on this worker
        // thread.
        mHandler = new Handler(getMainLooper());
        downloadManager = application.getThinDownloadManager();
        // Gson returns null when the welcomeBanner extra is absent, and that selects the
        // single-url branch below.
        welcomeBanner = new Gson().fromJson(intent.getStringExtra("welcomeBanner"), WelcomeBanner.class);
        isDownImg = intent.getBooleanExtra("isDownImg", false);
        filesName = intent.getStringExtra("fileName");
        type = intent.getStringExtra("type");
        //如果当前下载队列不是空闲状态（STATUS_NOT_FOUND：队列中未找到该任务）
        if (!(downloadManager.query(MyApplication.downloadId) == ThinDownloadManager.STATUS_NOT_FOUND)) {
            if (!"noToast".equals(type)) {
                mHandler.post(new Runnable() {
                    public void run() {
                        ScToastUtil.showToast(context, context.getString(R.string.downloading), SysCode.TOAST_TIME);
                    }
                });
            }
            return;
        }

        if (welcomeBanner != null) {
            List<WelcomeBanner.Pic> picList = welcomeBanner.getPicList();
            // getPicList must not be null here; each picture is saved under its name plus ".png".
            for (WelcomeBanner.Pic pic : picList) {
                pic.getId();
                String name = pic.getName();
                String fileName = name + ".png";
                url = pic.getPhotoUrl();
                localPath = ScFileUtil.createDownloadDir(fileName);
                notificationControl = new DownloadNotificationUtil(localPath, context);
                initDownload();
                // downloadId is overwritten on each pass, so after the loop it holds the id of the
                // last picture's request, and only that request's callbacks pass the id checks.
                MyApplication.downloadId = downloadManager.add(request);
                notificationControl.showDownNotify();
            }
        } else {
            // With a non-blank path extra the file goes into that directory under fileName;
            // otherwise fileName alone decides the location.
            if (StringUtils.isNotBlank(intent.getStringExtra("path"))) {
                localPath = ScFileUtil.createDownloadDir(intent.getStringExtra("path"), intent.getStringExtra("fileName"));
            } else {
                localPath = ScFileUtil.createDownloadDir(intent.getStringExtra("fileName"));
            }
            // When createDownloadDir returns a blank path, nothing is queued and no toast is
            // shown.
            if (StringUtils.isNotBlank(localPath)) {
                url = intent.getStringExtra("url");
                notificationControl = new DownloadNotificationUtil(localPath, context);
                initDownload();
                MyApplication.downloadId = downloadManager.add(request);
                notificationControl.showDownNotify();
                if (!"noToast".equals(type)) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            ScToastUtil.showToast(context, context.getString(R.string.downloading), SysCode.TOAST_TIME);
                        }
                    });
                }
            }
        }


    }

    /**
     * Builds a high-priority request from the current url and localPath fields and stores it in
     * request; if either is blank it builds nothing and request stays unchanged.
     */
    private void initDownload() {
        if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(localPath)) {
            // Each request keeps the notification made for it, so its progress moves that one.
            final DownloadNotificationUtil notification = notificationControl;
            Uri uri = Uri.parse(url);
            Uri destinationUri = Uri.parse(localPath);
            request = new DownloadRequest(uri).setDestinationURI(destinationUri)
                    .setPriority(DownloadRequest.Priority.HIGH)
                    .setStatusListener(new DownloadStatusListenerV1() {
                        @Override
                        public void onDownloadComplete(final DownloadRequest request) {
                            int id = request.getDownloadId();
                            // Compares the id of the finished request with the stored download id
                            // before reacting.
                            if (id == MyApplication.downloadId) {
                                // Only the gallery and toast step is skipped for "noToast";
                                // whether the file is opened below depends only on type being
                                // blank.
                                if (!"noToast".equals(type)) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (isDownImg) {
                                                try {
  MediaStore.Images.Media.insertImage(context.getContentResolver(), localPath, filesName, null);
                                                } catch (FileNotFoundException e) {
                                                    ScLogUtil.e(e);
                                                }
                                                // 最后通知图库更新
                                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                        Uri.fromFile(new File(localPath))));
ScToastUtil.showToast(context,
        "已保存至相册" + localPath, SysCode.TOAST_TIME);
                                            } else {
                                                ScToastUtil.showToast(context, "已下载至：" + localPath, SysCode.TOAST_TIME);
                                            }
                                        }
                                    });
                                }
                                // A blank type opens the file at once, through the app's file
                                // reader in the web activity when fileIsOk accepts it, otherwise
                                // through openFile. Example: type null toasts and opens; "noToast"
                                // does neither; any other non-blank type only toasts.
                                if (StringUtils.isBlank(type)) {
                                    if (ScFileUtil.fileIsOk(localPath)) {
                                        application.openFileReader(application.getWebActivity(), localPath);
                                    } else {
                                        ScFileUtil.openFile(context, localPath);
                                    }

                                }
                            }
                        }

                        @Override
                        public void onDownloadFailed(final DownloadRequest request, int errorCode, String errorMessage) {
                            int id = request.getDownloadId();
                            if (id == MyApplication.downloadId) {
                                // Cancels the notification held in the notificationControl field,
                                // which after several queued requests is the one made last.
                                notificationControl.cancleProgressNotify();
                                if (!"noToast".equals(type)) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            ScToastUtil.showToast(context, context.getString(R.string.download_fail), SysCode.TOAST_TIME);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                            int id = DownloadService.this.request.getDownloadId();
                            if (id == MyApplication.downloadId) {
                                notification.downloadNotification(progress);
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        ScLogUtil.i("XXXX", "onDestroy");
        super.onDestroy();
    }
}
