/*
 * Lets the web page read the app's version code and start a self-update. checkVersion requests
 * storage permission, then doCheckVersion downloads an APK from the page-supplied URL through the
 * application's shared ThinDownloadManager. The download id is kept in the static
 * MyApplication.downloadId, which both gates new downloads and filters listener callbacks.
 * Progress is pushed back to the stored updateJs message, and on completion the archive must pass
 * isSignedAsThisApp before it is handed to the installer and local data is cleared.
 */
package com.iflytek.smartcity.hydra.plugins;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.framebase.utils.ScCommUtil;
import com.iflytek.framebase.utils.ScFileUtil;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.framebase.utils.ScStringUtil;
import com.iflytek.framebase.utils.ScToastUtil;
import com.iflytek.hydra.framework.HydraEngine;
import com.iflytek.hydra.framework.HydraPlugin;
import com.iflytek.hydra.framework.bridge.JsMessage;
import com.iflytek.hydra.framework.bridge.JsResult;
import com.iflytek.smartcity.R;
import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.utils.SysCode;
import com.iflytek.smartcity.utils.Util;
import com.iflytek.smartcity.utils.permission.OnPermissionCallback;
import com.iflytek.smartcity.utils.permission.PermissionConstants;
import com.iflytek.smartcity.utils.permission.PermissionInterceptor;
import com.iflytek.smartcity.utils.permission.XXPermissions;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePlugin extends HydraPlugin {

    private static final String TAG = UpdatePlugin.class.getSimpleName();
    private TextView mTitle;
    private TextView mContent;
    private Button mClose;
    private Button mDown;
    private LinearLayout mDownLin;
    private LinearLayout mDowningLin;
    private ProgressBar mProgressBar;
    private TextView mPrecent;
    private ThinDownloadManager downloadManager;
    /**
     * The request being downloaded. The completion and progress callbacks compare its id, not the
     * callback's argument, with MyApplication.downloadId.
     */
    private DownloadRequest request;
    /**
     * Message that progress updates are sent to. Each doCheckVersion call with valid parameters
     * replaces it, even one that finds a download already running, so later progress goes to the
     * newer caller.
     */
    private JsMessage updateJs;
    /**
     * Destination path of the APK, read again by the completion callback for the signature check
     * and the install.
     */
    private String localPath;

    private final MyApplication application;
    private Dialog mDialog1;

    public UpdatePlugin(HydraEngine hydraEngine) {
        super(hydraEngine);
        // Requires the application object to be a MyApplication, since the download manager,
        // package name and preferences all come from it.
        application = (MyApplication) mContext.getApplicationContext();
    }

    public void getVersion(JsMessage mJsMessage) {
        ScLogUtil.d(TAG, "getEncryptParams");
        // A null message or parameter object returns without sending any result.
        if (mJsMessage == null || mJsMessage.parameters == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The numeric version code is sent as a string value, so code 12 arrives as version
            // "12" in the JSON text.
            String version = String.valueOf(ScCommUtil.getInstance(mContext)
                    .getVersionCode(mContext, application.getPackageName()));
            jsonObject.put("version", version);
            sendResult(mJsMessage, 10000, jsonObject.toString());
        } catch (JSONException e) {
            ScLogUtil.e(e);
            sendResult(mJsMessage, 99999, "获取版本号失败");
        }
    }

    /**
     * 检查版本信息
     */
    public void checkVersion(final JsMessage mJsMessage) {

            // Both branches make the same XXPermissions request, so doCheckVersion runs only from
            // onGranted when all storage permissions were granted. A partial grant or a denial
            // only shows a toast and sends nothing to the page.
            if (!XXPermissions.isGranted(mContext, PermissionConstants.getPermissions("android.permission-group.STORAGE"))) {
                XXPermissions.with(mContext)
                        .permission(PermissionConstants.getPermissions("android.permission-group.STORAGE"))
                        .interceptor(new PermissionInterceptor())
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    doCheckVersion(mJsMessage);
                                } else {
                                    ScToastUtil.showToast(mContext, "获取部分权限失败");
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ScToastUtil.showToast(mContext, "请手动授予存储权限");
                            }
                        });
            } else {
                XXPermissions.with(mContext)
                        .permission(PermissionConstants.getPermissions("android.permission-group.STORAGE"))
                        .interceptor(new PermissionInterceptor())
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    doCheckVersion(mJsMessage);
                                } else {
                                    ScToastUtil.showToast(mContext, "获取部分权限失败");
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ScToastUtil.showToast(mContext, "请手动授予存储权限");
                            }
                        });
            }
    }

    /**
     * 检查版本信息并下载安装包
     */
    public void doCheckVersion(JsMessage mJsMessage) {
        if (mJsMessage == null || mJsMessage.parameters == null) {
            return;

        }
        updateJs = mJsMessage;
        String downloadUrl = mJsMessage.parameters.optString("downloadUrl");
        String content = mJsMessage.parameters.optString("content");
        String version = mJsMessage.parameters.optString("version");
        try {
            // A blank downloadUrl ends the call without a result.
            if (ScStringUtil.isNotBlank(downloadUrl)) {
                downloadManager = application.getThinDownloadManager();
                //查看下载状态，STATUS_NOT_FOUND 表示没有进行中的下载
                int status = downloadManager.query(MyApplication.downloadId);
                // A new download starts only when the manager no longer knows the stored id. While
                // one is queued or running, a repeat call just replaces updateJs.
                if (status == ThinDownloadManager.STATUS_NOT_FOUND) {
                    // The destination comes from ScFileUtil.createSDCardDir with the fixed name
                    // smartcity.apk.
                    localPath = ScFileUtil.createSDCardDir("smartcity.apk");
                    Uri downloadUri = Uri.parse(downloadUrl);
                    Uri destinationUri = Uri.parse(localPath);
                    DownloadStatusListenerV1 downloadStatusListener = new DownloadStatusListenerV1() {
                        @Override
                        public void onDownloadComplete(DownloadRequest downloadRequest) {

                            if (request.getDownloadId() == MyApplication.downloadId) {
                                // A failed signature check stops here with the download-failed
                                // toast, so the APK is not installed and local data is not
                                // cleared.
                                if (!isSignedAsThisApp(localPath)) {
                                    ScToastUtil.showToast(mContext, mContext.getString(R.string.download_fail), SysCode.TOAST_TIME);
                                    return;
                                }
                                ScFileUtil.installApk(localPath, mContext);
                                // After the installer is launched, Util.clean runs and htmlVer in
                                // the guide preferences is reset to 0 with a synchronous commit.
                                Util.clean(mContext);
                                //用户清空出数据后。将版本号设置0 ，类似第一次安装
                                application.getSharedPreferences("guide", Context.MODE_PRIVATE)
                                        .edit().putInt("htmlVer",0).commit();
                            }
                        }

                        @Override
                        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode,
                                                     String errorMessage) {
                            // Failures only show a toast; the page's updateJs message gets no
                            // error result.
                            if (downloadRequest.getDownloadId() == MyApplication.downloadId) {
                                //下载失败
                                ScToastUtil.showToast(mContext, mContext.getString(R.string.download_fail), SysCode.TOAST_TIME);
                            }
                        }

                        @Override
                        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                            if (request.getDownloadId() == MyApplication.downloadId) {
                                //返回下载进度
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // Progress is sent as a string inside JSON under code 10000
                                    // each time the manager reports it, so 42 percent arrives as
                                    // progress "42".
                                    jsonObject.put("progress", "" + progress);
                                    sendResult(updateJs, new JsResult(10000, jsonObject.toString(), 1));
                                } catch (JSONException e) {
                                    ScLogUtil.e(e);
                                }
                            }
                        }
                    };
                    //开始下载
                    request = new DownloadRequest(downloadUri).setDestinationURI(destinationUri)
                            .setPriority(DownloadRequest.Priority.HIGH).setStatusListener(downloadStatusListener);
                    // request is assigned before add so the callbacks can read it. The id that add
                    // returns is stored app-wide for later status queries and for the callbacks'
                    // id checks.
                    MyApplication.downloadId = downloadManager.add(request);
                }
            }
        } catch (Exception e) {
            // Any exception is only logged; the page receives no result.
            ScLogUtil.e(e);
        }
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager pm = mContext.getPackageManager();
            String packageName = application.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // The archive must be readable, carry this app's package name and include signatures;
            // otherwise the check fails.
            if (archive == null || !packageName.equals(archive.packageName) || archive.signatures == null) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Signatures are compared as sets, so order and repeats do not matter: archive [A, B]
            // against installed [B, A] passes, while [A] against [A, B] fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            ScLogUtil.e(e);
            return false;
        }
    }

}
