package com.iflytek.smartcity.utils.permission;

import java.util.List;

/**
 * desc : 权限申请回调
 */
public interface OnPermissionCallback {

    /**
     * 有权限被同意授予
     *
     * @param permissions 已授予的权限
     * @param all         是否全部授予
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * 有权限被拒绝授予（默认不处理，不少调用方只关心授予）
     *
     * @param permissions 被拒绝的权限
     * @param never       是否有权限被永久拒绝
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
