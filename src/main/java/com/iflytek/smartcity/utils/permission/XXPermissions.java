/*
 * A builder-style entry point for runtime permission requests. with stores the context, permission
 * collects names in insertion order without duplicates, and interceptor optionally sets how
 * results are delivered. request computes the denied subset. If nothing is denied it reports
 * everything as granted straight away; otherwise it hands the work to a PermissionFragment on the
 * Activity found behind the context. The static helpers check permission state for the current
 * process and open the app-details settings page, optionally through PermissionFragment so the
 * caller learns on return whether the permissions are now granted.
 */
package com.iflytek.smartcity.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 权限申请入口。
 * <pre>
 * XXPermissions.with(activity).permission(...).interceptor(...).request(callback);
 * </pre>
 * 已全部授予时立即交给拦截器的 grantedPermissions；否则由一个无界面的 Fragment（标签
 * {@link #FRAGMENT_TAG}）向系统申请缺少的权限，系统的答复交给拦截器。
 */
public final class XXPermissions {

    /** 申请权限 / 等待设置页返回的无界面 Fragment 的标签 */
    public static final String FRAGMENT_TAG = PermissionFragment.TAG;

    private final Context mContext;
    /**
     * Kept in insertion order with no duplicates or nulls; request takes a copy at call time.
     */
    private final List<String> mPermissions = new ArrayList<>();
    private IPermissionInterceptor mInterceptor;

    private XXPermissions(Context context) {
        mContext = context;
    }

    /**
     * @param context 须为 Activity（或包着 Activity 的 Context）
     */
    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /**
     * 添加要申请的权限
     */
    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission != null && !mPermissions.contains(permission)) {
                    mPermissions.add(permission);
                }
            }
        }
        return this;
    }

    /**
     * 设置拦截器；不设置时结果直接交给回调
     */
    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    /**
     * 发起申请
     */
    public void request(OnPermissionCallback callback) {
        // An anonymous implementation that only has the default methods, so results go straight to
        // the callback.
        IPermissionInterceptor interceptor = mInterceptor != null ? mInterceptor : new IPermissionInterceptor() {
        };
        // Looked up before the granted check, so on the all-granted path it may be null and the
        // interceptor then receives a null activity.
        Activity activity = findActivity(mContext);
        List<String> all = new ArrayList<>(mPermissions);
        List<String> denied = getDenied(mContext, all);
        // An empty permission list also ends up here, calling grantedPermissions with empty lists
        // and all=true.
        if (denied.isEmpty()) {
            interceptor.grantedPermissions(activity, all, all, true, callback);
            return;
        }
        if (activity == null) {
            // Thrown only when some permission is missing and no Activity can be found behind the
            // context.
            throw new IllegalArgumentException("XXPermissions needs an Activity to ask for permissions");
        }
        PermissionFragment.request(activity, all, denied, interceptor, callback);
    }

    /**
     * 是否已授予全部权限
     */
    public static boolean isGranted(Context context, String... permissions) {
        // A null or empty argument counts as all granted.
        if (permissions != null) {
            for (String permission : permissions) {
                if (!granted(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 其中尚未授予的权限
     */
    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!granted(context, permission)) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    /**
     * 打开本应用的权限（应用详情）设置页
     */
    public static void startPermissionActivity(Context context) {
        Intent intent = settingsIntent(context);
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开本应用的权限设置页，返回时按这些权限是否已全部授予回调 onGranted / onDenied
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        // The list is copied here, so passing a null list throws NullPointerException.
        PermissionFragment.openSettings(activity, new ArrayList<>(permissions), callback);
    }

    static Intent settingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    private static boolean granted(Context context, String permission) {
        // Checks against this process's pid and uid, which tells whether the app itself holds the
        // permission.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; an application context ends at a
     * base that is not a wrapper and yields null.
     */
    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
