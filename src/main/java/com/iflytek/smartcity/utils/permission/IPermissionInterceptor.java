package com.iflytek.smartcity.utils.permission;

import android.app.Activity;

import java.util.List;

/**
 * desc : 权限申请拦截器：拿到申请结果后决定如何通知回调。默认直接转交给回调。
 */
public interface IPermissionInterceptor {

    /**
     * 有权限被授予
     *
     * @param activity           当前 Activity
     * @param allPermissions     申请的全部权限
     * @param grantedPermissions 已授予的权限
     * @param all                是否全部授予
     * @param callback           权限申请回调
     */
    default void grantedPermissions(Activity activity, List<String> allPermissions, List<String> grantedPermissions,
                                    boolean all, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onGranted(grantedPermissions, all);
        }
    }

    /**
     * 有权限被拒绝
     *
     * @param activity          当前 Activity
     * @param allPermissions    申请的全部权限
     * @param deniedPermissions 被拒绝的权限
     * @param never             是否有权限被永久拒绝（不再询问）
     * @param callback          权限申请回调
     */
    default void deniedPermissions(Activity activity, List<String> allPermissions, List<String> deniedPermissions,
                                   boolean never, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onDenied(deniedPermissions, never);
        }
    }
}
