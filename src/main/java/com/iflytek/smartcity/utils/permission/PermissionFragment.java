/*
 * A headless fragment that carries either one permission request or one round trip to the settings
 * page. request and openSettings fill its fields and add it to the Activity. onCreate then opens
 * the app-details settings page when mPageCallback is set, and otherwise asks the system for the
 * denied permissions. When the permission answer arrives, it sorts every requested permission into
 * granted or denied, removes itself, and passes both lists to the interceptor. When it returns
 * from settings, it removes itself and reports whether all the permissions are now granted.
 */
package com.iflytek.smartcity.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * desc : 无界面的 Fragment，加到 Activity 上后：要么向系统申请缺少的权限，把系统的答复拆成已授予 /
 * 被拒绝交给拦截器；要么打开权限设置页，返回时检查权限并回调。完成后把自己移除。
 */
public final class PermissionFragment extends Fragment {

    static final String TAG = "XXPermissions.PermissionFragment";

    /**
     * Each instance takes its own request code, starting at 1024 and counting up for the life of
     * the process.
     */
    private static final AtomicInteger NEXT_CODE = new AtomicInteger(1024);

    private final int mRequestCode = NEXT_CODE.getAndIncrement();
    private List<String> mAllPermissions;
    private List<String> mDeniedPermissions;
    private IPermissionInterceptor mInterceptor;
    private OnPermissionCallback mCallback;
    private OnPermissionPageCallback mPageCallback;
    /**
     * Set once the request or the settings page has been launched, so the same instance never
     * launches it twice.
     */
    private boolean mStarted;

    /** 系统重建时使用；没有申请内容的实例会移除自己 */
    public PermissionFragment() {
        // 配置变化时保留实例，申请内容与回调不会丢失
        setRetainInstance(true);
    }

    static void request(Activity activity, List<String> all, List<String> denied,
                        IPermissionInterceptor interceptor, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mAllPermissions = all;
        fragment.mDeniedPermissions = denied;
        fragment.mInterceptor = interceptor;
        fragment.mCallback = callback;
        fragment.attach(activity);
    }

    static void openSettings(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mAllPermissions = permissions;
        fragment.mPageCallback = callback;
        fragment.attach(activity);
    }

    private void attach(Activity activity) {
        // Added without a view and identified by TAG.
        commit(activity.getFragmentManager().beginTransaction().add(this, TAG));
    }

    private void detach(Activity activity) {
        commit(activity.getFragmentManager().beginTransaction().remove(this));
    }

    private static void commit(FragmentTransaction transaction) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later the add or remove runs immediately; before that it is queued.
            // Both variants allow committing after state is saved, so a request made late in the
            // lifecycle still goes through.
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mAllPermissions == null) {
            // 系统恢复出的空实例：不能在状态分发中同步提交，异步移除
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        if (mStarted) {
            return;
        }
        mStarted = true;
        if (mPageCallback != null) {
            startActivityForResult(XXPermissions.settingsIntent(getActivity()), mRequestCode);
        } else {
            // Only the denied subset is asked for; mAllPermissions is kept so the result can
            // report on every permission.
            requestPermissions(mDeniedPermissions.toArray(new String[0]), mRequestCode);
        }
    }

    /**
     * 系统对权限申请的答复（本 Fragment 只发起一次申请，不必再比对请求码）。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mInterceptor == null) {
            return;
        }
        Activity activity = getActivity();
        // Results are looked up by name rather than by position, and the system's arrays can be
        // empty when the request was interrupted.
        List<String> asked = permissions == null ? new ArrayList<String>() : Arrays.asList(permissions);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : mAllPermissions) {
            int index = asked.indexOf(permission);
            // Uses the system's answer when the permission is in it; otherwise checks the current
            // state, which also covers permissions that were already granted before the request.
            boolean isGranted = index >= 0 && grantResults != null && index < grantResults.length
                    ? grantResults[index] == PackageManager.PERMISSION_GRANTED
                    : XXPermissions.isGranted(activity, permission);
            if (isGranted) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // 被拒绝的权限都不再显示申请理由时，视为永久拒绝（用户选了“不再询问”）
        boolean never = true;
        // Below Android M there is no rationale check, so never stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : denied) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    never = false;
                    break;
                }
            }
        }
        // The fragment is removed before any callback runs; on Android N and later that removal
        // has already taken effect.
        detach(activity);
        // When both lists are non-empty, both methods run with granted first; for example, camera
        // granted and microphone denied gives grantedPermissions([CAMERA], all=false) and then
        // deniedPermissions([RECORD_AUDIO], never).
        if (!granted.isEmpty()) {
            mInterceptor.grantedPermissions(activity, mAllPermissions, granted, denied.isEmpty(), mCallback);
        }
        if (!denied.isEmpty()) {
            mInterceptor.deniedPermissions(activity, mAllPermissions, denied, never, mCallback);
        }
    }

    /**
     * 从权限设置页返回（设置页不回传结果，以返回时的权限状态为准）。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPageCallback == null) {
            return;
        }
        Activity activity = getActivity();
        detach(activity);
        // Because the settings page returns no result, every permission's current state is checked
        // again.
        if (XXPermissions.getDenied(activity, mAllPermissions).isEmpty()) {
            mPageCallback.onGranted();
        } else {
            mPageCallback.onDenied();
        }
    }
}
