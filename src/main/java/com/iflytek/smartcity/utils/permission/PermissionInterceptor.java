/*
 * Turns the outcome of a permission request into app feedback. Grants are passed to the caller's
 * callback. Denials are passed on too, then answered with a toast, or, when a permission was
 * permanently refused, with a dialog that leads to the system permission page. The dialog text
 * comes from getPermissionHint, which maps each denied permission to a localized group label,
 * drops repeated labels and formats them into one message. If the user comes back from the
 * permission page with permissions still missing, showPermissionDialog calls itself with the
 * remaining denied list, so the prompt repeats until the page reports a grant. The class keeps no
 * state of its own.
 */
package com.iflytek.smartcity.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.iflytek.framebase.utils.ScToastUtil;
import com.iflytek.smartcity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 权限申请拦截器
 */
public final class PermissionInterceptor implements IPermissionInterceptor {

    /**
     * 权限授予回调
     *
     * @param activity      当前 Activity
     * @param allPermissions          权限请求申请列表
     * @param grantedPermissions      已授予的权限列表
     * @param all           是否全部授予
     * @param callback      权限申请回调
     */
    @Override
    public void grantedPermissions(Activity activity, List<String> allPermissions, List<String> grantedPermissions, boolean all, OnPermissionCallback callback) {
        // Only the granted list and the all flag reach the callback; the activity and the full
        // request list are not used here. With a null callback the method does nothing.
        if (callback != null) {
            callback.onGranted(grantedPermissions, all);
        }
    }

    /**
     * 权限拒绝回调
     *
     * @param activity      当前 Activity
     * @param allPermissions          权限请求申请列表
     * @param deniedPermissions         请求失败的权限组
     * @param never         是否有某个权限被永久拒绝
     * @param callback      权限申请回调
     */
    @Override
    public void deniedPermissions(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean never, OnPermissionCallback callback) {
        // The caller hears of the denial before any toast or dialog, so it is told even when the
        // dialog is later skipped for a finishing activity.
        if (callback != null) {
            callback.onDenied(deniedPermissions, never);
        }

        // never means at least one permission can no longer be requested in-app, so only the
        // settings page can grant it; otherwise a short toast is shown and the request can be made
        // again.
        if (never) {
            // 如果是被永久拒绝就提示跳转到应用权限系统设置页面
            showPermissionDialog(activity, allPermissions, deniedPermissions, callback);
        } else {
            // A denial of background location alone gets its own message (fail_4). Any other list,
            // including background location together with other permissions, gets the general
            // fail_1 message.
            if (deniedPermissions.size() == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(deniedPermissions.get(0))) {
                ScToastUtil.showToast(activity, activity.getApplicationContext().getString(R.string.common_permission_fail_4));
            } else {
                ScToastUtil.showToast(activity, activity.getApplicationContext().getString(R.string.common_permission_fail_1));
            }
        }
    }


    /**
     * Shows the go-to-settings dialog built from the denied list. Its only button dismisses the
     * dialog and opens the permission page for those permissions, which is why the activity must
     * still be usable.
     */
    protected void showPermissionDialog(final Activity activity, final List<String> allPermissions, final List<String> deniedPermissions, final OnPermissionCallback callback) {
        // A dialog on a finishing or destroyed activity cannot be shown, so this returns without
        // feedback. isDestroyed exists only from JELLY_BEAN_MR1, hence the version check.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_permission_alert)
                .setMessage(getPermissionHint(activity, deniedPermissions))
                .setPositiveButton(R.string.common_permission_goto, (dialog, which) -> {

                    dialog.dismiss();

                    // Only the denied permissions are sent to the page, but the callbacks below
                    // report against allPermissions.
                    XXPermissions.startPermissionActivity(activity, deniedPermissions, new OnPermissionPageCallback() {

                        @Override
                        public void onGranted() {
                            if (callback == null) {
                                return;
                            }
                            // A grant on return reaches the callback as the full request list with
                            // all set to true, as if every permission had been granted at once.
                            callback.onGranted(allPermissions, true);
                        }

                        @Override
                        public void onDenied() {
                            // Re-reads which permissions in the full request list are still denied
                            // and prompts again with that narrower list. For example, if camera
                            // and microphone were requested and only the microphone stays off, the
                            // new dialog names the microphone alone.
                            showPermissionDialog(activity, allPermissions,  XXPermissions.getDenied(activity, allPermissions), callback);
                        }
                    });

                })
                .show();


    }
    /**
     * Builds the dialog message by mapping each permission, in list order, to a group label and
     * adding each label once, then joining them into the fail_3 format string. A null or empty
     * list, or one with no recognised permission, gives the generic fail_2 text. Example: camera,
     * record audio and write storage produce the camera, microphone and storage labels joined with
     * "、" plus a trailing space.
     */
    protected String getPermissionHint(Context context, List<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2);
        }
        List<String> hints = new ArrayList<>();
        for (String permission : permissions) {
            switch (permission) {
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                case "android.permission.MANAGE_EXTERNAL_STORAGE": {
                    String hint = context.getString(R.string.common_permission_storage);
                    // The contains check keeps one label per group, so read and write storage
                    // together still produce a single storage entry.
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.CAMERA": {
                    String hint = context.getString(R.string.common_permission_camera);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.RECORD_AUDIO": {
                    String hint = context.getString(R.string.common_permission_microphone);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                case "android.permission.ACCESS_BACKGROUND_LOCATION": {
                    String hint;
                    // The label depends on the whole list, not only the current entry. If fine or
                    // coarse location appears anywhere, all three location permissions share the
                    // ordinary location label; otherwise the background label is used. Fine plus
                    // background gives one location label, and background alone gives the
                    // background label.
                    if (permissions.contains("android.permission.ACCESS_FINE_LOCATION") || permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        hint = context.getString(R.string.common_permission_location);
                    } else {
                        hint = context.getString(R.string.common_permission_location_background);
                    }
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.BLUETOOTH_SCAN":
                case "android.permission.BLUETOOTH_CONNECT":
                case "android.permission.BLUETOOTH_ADVERTISE": {
                    // Below Android 12 (S) these permissions add no label, so a list holding only
                    // Bluetooth permissions falls back to fail_2 there.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        String hint = context.getString(R.string.common_permission_bluetooth);
                        if (!hints.contains(hint)) {
                            hints.add(hint);
                        }
                    }
                    break;
                }
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                case "android.permission.USE_SIP":
                case "android.permission.READ_PHONE_NUMBERS":
                case "android.permission.ANSWER_PHONE_CALLS": {
                    String hint = context.getString(R.string.common_permission_phone);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.GET_ACCOUNTS":
                case "android.permission.READ_CALENDAR":
                case "android.permission.WRITE_CALENDAR": {
                    String hint = context.getString(R.string.common_permission_calendar);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.READ_CALL_LOG":
                case "android.permission.WRITE_CALL_LOG":
                case "android.permission.PROCESS_OUTGOING_CALLS": {
                    // From P, call-log permissions get their own label. Earlier they share the
                    // phone label and merge with the phone group through the duplicate check.
                    String hint = context.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                            R.string.common_permission_call_log :
                            R.string.common_permission_phone);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.BODY_SENSORS": {
                    String hint = context.getString(R.string.common_permission_sensors);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.ACTIVITY_RECOGNITION": {
                    String hint = context.getString(R.string.common_permission_activity_recognition);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.SEND_SMS":
                case "android.permission.RECEIVE_SMS":
                case "android.permission.READ_SMS":
                case "android.permission.RECEIVE_WAP_PUSH":
                case "android.permission.RECEIVE_MMS": {
                    String hint = context.getString(R.string.common_permission_sms);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }

                case "android.permission.REQUEST_INSTALL_PACKAGES": {
                    String hint = context.getString(R.string.common_permission_install);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }

                case "android.permission.SYSTEM_ALERT_WINDOW":{
                    String hint = context.getString(R.string.common_permission_window);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.WRITE_SETTINGS":{
                    String hint = context.getString(R.string.common_permission_setting);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }

                case "android.permission.NOTIFICATION_SERVICE":{
                    // Shares its label with the notification listener case below, so both together
                    // show the label only once.
                    String hint = context.getString(R.string.common_permission_notification);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }
                case "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE":{
                    String hint = context.getString(R.string.common_permission_notification);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }

                case "android.permission.PACKAGE_USAGE_STATS":{
                    String hint = context.getString(R.string.common_permission_task);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }

                case "android.permission.SCHEDULE_EXACT_ALARM":{
                    String hint = context.getString(R.string.common_permission_alarm);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }

                case "android.permission.ACCESS_NOTIFICATION_POLICY":{
                    String hint = context.getString(R.string.common_permission_not_disturb);
                    if (!hints.contains(hint)) {
                        hints.add(hint);
                    }
                    break;
                }


            }
        }
        // Reached when every entry was unrecognised, or when the list held only Bluetooth
        // permissions below S.
        if (hints.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2);
        }

        StringBuilder builder = new StringBuilder();
        for (String permission : hints) {
            // The first label goes in bare and each later one is preceded by "、", so no separator
            // leads or trails.
            if (builder.length() == 0) {
                builder.append(permission);
                continue;
            }
            builder.append("、").append(permission);
        }
        // The joined labels, with a trailing space, fill the placeholder of the fail_3 format
        // string.
        return context.getString(R.string.common_permission_fail_3, builder.append(" ").toString());
    }
}
