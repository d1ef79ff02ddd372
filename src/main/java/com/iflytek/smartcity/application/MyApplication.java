/*
 * Application subclass that sets up process-wide services and holds state shared by the rest of
 * the app. onCreate stores the singleton and registers with EventBus, so onPushEvent can open
 * ScWebActivity for background push taps. It starts push, WeChat registration and debug-state sync
 * only when the stored user authorization is present and the process is the main one. The X5 web
 * engine, the lazily built download manager and the WeChat API are created on demand and then
 * reused. Small helpers wrap preferences, opening files through X5 with a system fallback, and
 * checking whether the main process is in front.
 */
package com.iflytek.smartcity.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;

import cn.jiguang.api.utils.JCollectionAuth;

import com.iflytek.framebase.application.ScBaseApplication;
import com.iflytek.framebase.utils.ScAppUtil;
import com.iflytek.framebase.utils.ScFileUtil;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.mobilex.utils.PreferencesUtils;
import com.iflytek.smartcity.event.PushEvent;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.service.AstTaskService;
import com.iflytek.smartcity.utils.Util;
import com.iflytek.smartcity.utils.push.PushHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends ScBaseApplication implements QbSdk.PreInitCallback, ValueCallback<String> {

    private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Set in onCreate and read through getInstance, including from the push-init worker thread.
     */
    private static MyApplication instance;
    /**
     * Static and created at most once, by regToWx; it remains null until a regToWx call succeeds.
     */
    private static IWXAPI api;
    private Activity mActivity;
    private AudioRecord mAudioRecord;
    /**
     * Size of Download Thread Pool
     */
    private final int DOWNLOAD_THREAD_POOL_SIZE = 3;
    /**
     * Volatile so the double-checked creation in getThinDownloadManager publishes a fully built
     * manager to other threads.
     */
    private volatile ThinDownloadManager thinDownloadManager;
    public static int downloadId;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // Must come before initPushSDK, because its worker thread reads the instance through
        // getInstance.
        instance = this;
        // Registration lets onPushEvent receive PushEvent posts for as long as the process lives.
        EventBus.getDefault().register(this);
        JCollectionAuth.setAuth(this,false);
        initPushSDK();
    }

    /**
     * Builds the manager on the first call, with a three-thread pool. The second null check inside
     * the lock stops two racing threads from each building one.
     */
    public ThinDownloadManager getThinDownloadManager() {
        if (thinDownloadManager == null) {
            synchronized (this) {
                if (null == thinDownloadManager) {
                    thinDownloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
                }
            }
        }
        return thinDownloadManager;
    }

    /**
     * Settings and the listener are installed before initX5Environment, so they apply to the
     * kernel load it starts. The listener and the callback only log progress and results.
     */
    public void initTBS() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
		/* 设置允许移动网络下进行内核下载 */
        QbSdk.setDownloadWithoutWifi(true);
        /* SDK内核初始化周期回调，包括 下载、安装 */
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadFinish(int stateCode) {
                ScLogUtil.d("QbSdk", "onDownloadFinish -->下载X5内核完成：" + stateCode);
            }

            @Override
            public void onInstallFinish(int stateCode) {
                ScLogUtil.d("QbSdk", "onInstallFinish -->安装X5内核进度：" + stateCode);

            }

            @Override
            public void onDownloadProgress(int progress) {
                ScLogUtil.d("QbSdk", "onDownloadProgress -->下载X5内核进度：" + progress);

            }
        });

        /* 内核加载及初始化完成回调 */
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5) {
                ScLogUtil.d("QbSdk", " 内核加载 " + isX5);
            }

            @Override
            public void onCoreInitFinished() {
                ScLogUtil.d("QbSdk", "内核初始化完毕");
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), callback);//init x5

        ScLogUtil.i("QbSdk", "app是否主动禁用了X5内核: " + QbSdk.getIsSysWebViewForcedByOuter());
    }

    /**
     * Creates and registers the shared API only while it is null. An exception is logged and
     * leaves api null, so a later call tries again.
     */
    public void regToWx() {
        try {
            if (null == api) {
                api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
                api.registerApp("YOUR_WX_APP_ID");
            }
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
    }

    public IWXAPI getIWXAPI() {
        return api;
    }

    /**
     * Asks X5 to open the file in its reader, passing the package name inside menuData. When
     * openFileReader returns -1, the file goes to ScFileUtil.openFile instead. This object is the
     * result callback, and its onReceiveValue ignores the value.
     */
    public void openFileReader(Context context, String filePath) {

        HashMap<String, String> params = new HashMap<>();
        params.put("local", "true");

        JSONObject menuData = new JSONObject();
        try {
            menuData.put("pkgName", context.getApplicationContext().getPackageName());
        } catch (JSONException e) {
            ScLogUtil.e(e);
        }

        params.put("menuData", menuData.toString());

        QbSdk.getMiniQBVersion(context);
        int openFileReader = QbSdk.openFileReader(context, filePath, params, this);
        if (openFileReader == -1) {
            ScFileUtil.openFile(context, filePath);
        }
    }

    /**
     * Empty PreInitCallback methods: initTBS passes its own logging callback to initX5Environment
     * rather than this object.
     */
    @Override
    public void onCoreInitFinished() {

    }

    @Override
    public void onViewInitFinished(boolean b) {
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public Activity getWebActivity() {
        return mActivity;
    }

    public void setWebActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setmAudioRecord(AudioRecord audioRecord) {
        this.mAudioRecord = audioRecord;
    }

    public AudioRecord getmAudioRecord() {
        return this.mAudioRecord;
    }

    public void stopService(Context context) {
        context.stopService(new Intent(context, AstTaskService.class));
    }

    public void setString(String key, String value) {
        PreferencesUtils.putString(this, key, value);
    }

    /**
     * Returns an empty string for a key that was never stored, so a missing USER_AUTHORIZATION
     * fails the check in initPushSDK.
     */
    public String getString(String key) {
        return PreferencesUtils.getString(this, key, "");
    }

    /**
     * Only a process whose name equals the package name counts, so a process named package:sub is
     * skipped. Example: a foreground match followed by a background match gives false, because the
     * later entry overwrites. No match at all also gives false.
     */
    public static boolean checkAppIsRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        boolean isAppRunning = false;

        // 以最后一个匹配本包名的进程为准：前台或可见视为运行中
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(context.getPackageName())) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    isAppRunning = true;// 前台或可见
                } else {
                    isAppRunning = false;
                }
            }
        }
        return isAppRunning;
    }

    /**
     * Runs only after the stored value equals "authorization" and only in the main process, so
     * secondary processes start neither push nor WeChat. PushHelper.init runs on a new thread, off
     * the main thread during onCreate.
     */
    private void initPushSDK() {
        /* 同意隐私协议后再去初始化不能去掉 */
        if ("authorization".equals(getString("USER_AUTHORIZATION"))
                && PushHelper.isMainProcess(this)) {
            /* 获取IWXAPI实例 */
            regToWx();
            /* 同步调试状态 */
            ScAppUtil.syncIsDebug(this);
            /* 在子线程中初始化推送 */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper.init(MyApplication.getInstance());
                }
            }).start();
        }
    }

    /**
     * A push tap while the app is in the background: opens a page with the body, as
     * MfrMessageActivity does. Taps made while the app is in front go to the open page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEvent(PushEvent event) {
        if (event.backgroud) {
            Intent intent = new Intent(this, ScWebActivity.class);
            intent.putExtra(ScWebActivity.EXTRA_PUSH_BODY, event.msgBody);
            // Required because the activity is started from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onReceiveValue(String s) {

    }

    /**
     * Deletes the smartcity directory under internal files and creates it again, empty. Any
     * exception is logged and the method returns normally.
     */
    public void initHTML(Handler handler) {
        try {
            String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/smartcity/";
            //删除旧的smartcity目录
            Util.deleteFileFromPath(getApplicationContext().getFilesDir().getAbsolutePath() + "/smartcity");
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
    }

    /**
     * Copies the named asset to a same-named file under internal files, 1024 bytes at a time,
     * replacing any existing contents. Errors are logged, not thrown.
     */
    private void copyAssert(Context context, String name) {
        try {
            String target = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + name;
            File f = new File(target);

            InputStream is = getAssets().open(name);
            FileOutputStream fos = new FileOutputStream(f);
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();

        } catch (Exception e) {
            ScLogUtil.e(e);
        }

    }
}
