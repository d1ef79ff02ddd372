/*
 * Wraps the JPush SDK in one lazily created, process-wide instance. init must run first: it sets
 * up the SDK with the given application and sets isInit. Until then getRegistrationID returns "0"
 * and setAlias does nothing. Both later calls use the context from MyApplication.getAppContext
 * rather than the application passed to init.
 */
package com.iflytek.smartcity.push;

import android.app.Application;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.smartcity.application.MyApplication;

import java.io.ObjectStreamException;
import java.util.Set;

public class JPushUtil {
    public static final String TAG = JPushUtil.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance from any
     * thread.
     */
    private static volatile JPushUtil sInstance;
    private boolean isInit = false;

    // 防止被反射创建多个实例
    private JPushUtil() {
        // Throws once an instance exists, so a second construction, for example through
        // reflection, fails.
        if (sInstance != null) {
            throw new RuntimeException("单例模式不允许多个实例");
        }
    }

    /**
     * 单例懒汉式(线程安全)：双重校验锁定
     */
    public static JPushUtil getInstance() {
        if (sInstance == null) {
            synchronized (JPushUtil.class) {
                if (sInstance == null) {
                    sInstance = new JPushUtil();
                }
            }
        }
        return sInstance;
    }

    // --- 解决单例在反序列化中重新生成对象的问题 ---
    private Object readResolve() throws ObjectStreamException {
        return sInstance;
    }

    // --- 解决单例在克隆对象中脏数据的问题 ---
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return sInstance;
    }

    public void init(Application application) {
        JPushInterface.setDebugMode(false); // 关闭调试日志
        JPushInterface.initCrashHandler(application);     // 初始化崩溃日志收集
        JPushInterface.init(application); // 初始化 JPush
        JCollectionAuth.setAuth(application, true);
        // Set only after every SDK call above returns, so an init that throws leaves the helper
        // uninitialized.
        isInit = true;
    }

    /**
     * 功能描述：获取RegistrationID，未初始化时返回"0"
     */
    public String getRegistrationID() {
        ScLogUtil.d(TAG, "setAlias : isInit = " + isInit);
        if (isInit) {
            return JPushInterface.getRegistrationID(MyApplication.getAppContext());
        }
        return "0";
    }


    /**
     * 功能描述：设置别名
     */
    public void setAlias(String params) {
        ScLogUtil.d(TAG, "setAlias : isInit = " + isInit);
        if (isInit) {
            // The callback only logs the result code, alias and tag set; the caller gets no result
            // back.
            JPushInterface.setAlias(MyApplication.getAppContext(), params, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    ScLogUtil.d(TAG, "setAlias : i = " + i + ", s = " + s + ", set = " + set);
                }
            });
        }
    }

}
