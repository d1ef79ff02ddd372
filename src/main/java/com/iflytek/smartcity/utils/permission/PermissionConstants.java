/*
 * Maps permission groups to the runtime permissions to request, where a group is given either by
 * its group name or by a number string. getPermissions trims each entry, expands it through
 * permissionsOf, and collects the results in a LinkedHashSet. That keeps the order of first
 * appearance and drops duplicates.
 */
package com.iflytek.smartcity.utils.permission;

import android.Manifest;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * desc : 权限组与权限的对应。组可用组名（"android.permission-group.CAMERA"）或页面使用的编号
 * （与 CommonPlugin.getPerStr 一致：1 相机，2 存储，3 定位，4 电话，5 麦克风）。
 */
public final class PermissionConstants {

    private static final String CAMERA = "android.permission-group.CAMERA";
    private static final String STORAGE = "android.permission-group.STORAGE";
    private static final String LOCATION = "android.permission-group.LOCATION";
    private static final String PHONE = "android.permission-group.PHONE";
    private static final String MICROPHONE = "android.permission-group.MICROPHONE";

    private PermissionConstants() {
    }

    /**
     * 把若干权限组（组名或编号）展开为权限，按出现顺序去重；未知或空的组忽略。
     */
    public static String[] getPermissions(String... groups) {
        Set<String> permissions = new LinkedHashSet<>();
        if (groups != null) {
            for (String group : groups) {
                // Null entries stay null and unknown ones expand to nothing; for example (" 3",
                // "9", "android.permission-group.LOCATION") yields the two location permissions,
                // each once.
                Collections.addAll(permissions, permissionsOf(group == null ? null : group.trim()));
            }
        }
        // Returns an empty array when groups is null or when no entry matches.
        return permissions.toArray(new String[0]);
    }

    private static String[] permissionsOf(String group) {
        if (group == null) {
            return new String[0];
        }
        // Matching is exact and case-sensitive after trimming, and each case accepts either the
        // number or the group name.
        switch (group) {
            case "1":
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case "2":
            case STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case "3":
            case LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
            case "4":
            case PHONE:
                return new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE};
            case "5":
            case MICROPHONE:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            default:
                return new String[0];
        }
    }
}
