/*
 * Opens the device app store on a details or search page and checks whether a package is
 * installed, always through the application context from ScBaseApplication.
 */
package com.iflytek.smartcity.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.iflytek.framebase.application.ScBaseApplication;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.framebase.utils.ScToastUtil;

import java.util.List;

public class OtherAppUtil {


    public static void openAppStoreToDetail(String applicationId) {
        openAppStore(Uri.parse("market://details?id=" + applicationId));
    }


    public static void openAppStoreToSearch(String applicationName) {
        // The name is appended without encoding.
        openAppStore(Uri.parse("market://search?q=" + applicationName));
    }

    private static void openAppStore(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app handles market: URIs, nothing is started and no message is shown.
        if (intent.resolveActivity(ScBaseApplication.getAppContext().getPackageManager()) != null) {
            try {
                ScBaseApplication.getAppContext().startActivity(intent);
            } catch (Exception e) {
                ScLogUtil.e(e);
                // Shown only when a resolved store activity still fails to start.
                ScToastUtil.showToast("请到应用商店安装!");
            }
        }
    }

    /***
     * 查询第三方应用
     * @param pn
     * @return
     */
    public static boolean isInstallPackage(String pn){
        boolean installed = false;
        PackageManager manager = ScBaseApplication.getAppContext().getPackageManager(); //获取packagemanager
        // Flags 0 asks for basic package info; the loop stops at the first exact name match.
        List<PackageInfo> infoList = manager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for (PackageInfo info : infoList) {
            String pName = info.packageName;//得到应用包名
            if(pName.equals(pn)) {
                installed = true;
                break;
            }
        }
        return installed;
    }
}
