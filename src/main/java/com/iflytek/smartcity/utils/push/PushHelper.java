/*
 * Starts the push services and keeps the Umeng device token. init initialises JPush and then
 * registers with Umeng. The registration callback stores the token in a static field and posts a
 * StateResult on the default EventBus, holding null on success or the error code and description
 * on failure. getDeviceToken prefers that field and otherwise falls back to the SDK's stored
 * registration id. isMainProcess compares the current process name with the package name.
 */
package com.iflytek.smartcity.utils.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.iflytek.framebase.application.ScBaseApplication;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.smartcity.model.StateResult;
import com.iflytek.smartcity.push.JPushUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 推送初始化（用户同意隐私协议后调用）：友盟注册并保存 deviceToken，结果以 StateResult 经 EventBus
 * 发出；同时初始化极光推送（JPushUtil）。
 */
public class PushHelper {
    private static final String TAG = "PushHelper";

    /**
     * Empty until registration succeeds in this process; it is volatile so that a value written by
     * the callback is visible to readers on other threads.
     */
    private static volatile String deviceToken = "";

    /**
     * 注册推送。成功时发出 StateResult(null)，失败时发出带错误说明的 StateResult。
     */
    public static void init(Context context) {
        // 极光推送与友盟注册结果无关，先于注册初始化，StateResult 发出时两者都已就绪
        JPushUtil.getInstance().init((Application) context.getApplicationContext());
        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                ScLogUtil.i(TAG, "register success, deviceToken = " + token);
                deviceToken = token;
                EventBus.getDefault().post(new StateResult(null));
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                ScLogUtil.i(TAG, "register failure, code = " + errCode + ", desc = " + errDesc);
                EventBus.getDefault().post(new StateResult(errCode + " " + errDesc));
            }
        });
    }

    /**
     * 当前进程是否为主进程（进程名等于包名）。
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * 友盟 deviceToken；本进程尚未注册成功时取 SDK 保存的值。
     */
    public static String getDeviceToken() {
        // Falls back only when no token is stored and an app context exists; if neither holds, it
        // returns the empty string.
        if (TextUtils.isEmpty(deviceToken) && ScBaseApplication.getAppContext() != null) {
            return PushAgent.getInstance(ScBaseApplication.getAppContext()).getRegistrationId();
        }
        return deviceToken;
    }

    private static String getProcessName(Context context) {
        // Android P and later give the name directly; on earlier versions the running processes
        // are searched for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Null when the name cannot be found, which makes isMainProcess return false.
        return null;
    }
}
