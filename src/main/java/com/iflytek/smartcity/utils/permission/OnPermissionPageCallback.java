package com.iflytek.smartcity.utils.permission;

/**
 * desc : 从权限设置页返回时的回调
 */
public interface OnPermissionPageCallback {

    /** 返回时所申请的权限已全部授予 */
    void onGranted();

    /** 返回时仍有权限未授予 */
    void onDenied();
}
