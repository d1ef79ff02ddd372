/*
 * Exposes location features to the web page as plugin methods called with a JsMessage: reading the
 * current position, sending the user to enable GPS, and launching navigation to coordinates sent
 * by the page. Each method first casts the plugin's context to ScBaseWebActivity, stores it in
 * mActivity, and takes the current position from that activity's getLocation. Results go back
 * through sendResult, with 10000 for success and 99999 for failure. navigation shows a dialog
 * whose click handlers later read the shared mBDLocation field and the parsed destination.
 */
package com.iflytek.smartcity.hydra.plugins;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.NaviParaOption;
import com.iflytek.framebase.utils.NetUtil;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.framebase.utils.ScToastUtil;
import com.iflytek.hydra.framework.HydraEngine;
import com.iflytek.hydra.framework.HydraPlugin;
import com.iflytek.hydra.framework.bridge.JsMessage;
import com.iflytek.smartcity.customView.ShowMapDialog;
import com.iflytek.smartcity.hydra.ScBaseWebActivity;
import com.iflytek.smartcity.utils.BDLocationUtil;
import com.iflytek.smartcity.utils.Gps;
import com.iflytek.smartcity.utils.MapUtils;
import com.iflytek.smartcity.utils.permission.OnPermissionCallback;
import com.iflytek.smartcity.utils.permission.PermissionConstants;
import com.iflytek.smartcity.utils.permission.PermissionInterceptor;
import com.iflytek.smartcity.utils.permission.XXPermissions;

import java.util.List;

import org.json.JSONObject;

public class LocationPlugin extends HydraPlugin {

    private static final String TAG = LocationPlugin.class.getSimpleName();

    /**
     * Reassigned from getContext() at the start of each plugin method, which requires the host
     * context to be a ScBaseWebActivity.
     */
    private ScBaseWebActivity mActivity;
    /**
     * Last position read from the activity. The navigation dialog's handlers read it when a button
     * is clicked, so a later call that replaces it changes the start point they use.
     */
    private BDLocation mBDLocation;

    public LocationPlugin(HydraEngine hydraEngine) {
        super(hydraEngine);
    }

    /**
     * 获取当前GPS定位
     */
    public void getLocationParam(JsMessage mJsMessage) {
        ScLogUtil.d(TAG, "getLocationParam");
        try {
            JSONObject jsonObject = new JSONObject();
            // A ClassCastException here, or a null location below, is caught by the outer handler
            // and reported as 99999 with the generic failure text.
            mActivity = (ScBaseWebActivity) getContext();
            //判断是否开启GPS
            if (NetUtil.isGpsEnabled(mActivity)) {
                mBDLocation = mActivity.getLocation();
                // Positions that BDLocationUtil.outOfChina rejects are reported as a GPS failure
                // instead of being converted.
                if (BDLocationUtil.outOfChina(mBDLocation.getLatitude(), mBDLocation.getLongitude())) {
                    sendResult(mJsMessage, 99999, "GPS定位失败");
                } else {
                    ScLogUtil.d("getLocationParam", mBDLocation.getLatitude() + "----" + mBDLocation.getLongitude());
                    // The page gets the pair converted by gcj02_To_Wgs84, as a JSON string with
                    // keys lat and lon under code 10000, not the raw values logged above.
                    Gps gps = BDLocationUtil.gcj02_To_Wgs84(mBDLocation.getLatitude(),mBDLocation.getLongitude());
                    jsonObject.put("lat", gps.getLat());
                    jsonObject.put("lon", gps.getLon());
                    sendResult(mJsMessage, 10000, jsonObject.toString());
                }
            } else {
                sendResult(mJsMessage, 99999, "GPS定位未开启");
            }
        } catch (Exception e) {
            ScLogUtil.e(e);
            sendResult(mJsMessage, 99999, "获取定位失败");
        }
    }

    /**
     * 判断GPS是否开启，未开启时跳转到定位设置
     */
    public void goOpenGps(JsMessage mJsMessage) {
        // Only opens the system location settings screen when GPS is off; nothing is sent back to
        // the page through sendResult in either case.
        mActivity = (ScBaseWebActivity) getContext();
        if (!NetUtil.isGpsEnabled(mActivity)) {
            Toast.makeText(mActivity, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 跳转到定位APP导航，没有的话跳转到市场安装
     */
    public void navigation(JsMessage mJsMessage) {
        mActivity = (ScBaseWebActivity) getContext();
        // The permission callback does nothing, so the rest of the method runs at once whatever
        // the user answers.
        if (!XXPermissions.isGranted(mActivity, PermissionConstants.getPermissions("android.permission-group.LOCATION"))) {
            XXPermissions.with(mActivity)
                    .permission(PermissionConstants.getPermissions("android.permission-group.LOCATION"))
                    .interceptor(new PermissionInterceptor())
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                        }
                    });
        }
        //判断是否开启GPS
        if (!NetUtil.isGpsEnabled(mActivity)) {
            Toast.makeText(mActivity, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mActivity.startActivity(intent);
        } else {
            try {
                mActivity = (ScBaseWebActivity) getContext();
                // opt returns the raw value, so the page must send latitude and longitude as
                // strings. A missing key gives parseDouble a null and a numeric value fails the
                // String cast, and both end in the catch below as 99999.
                final Double latitude = Double.parseDouble((String) mJsMessage.parameters.opt("latitude"));
                final Double longitude = Double.parseDouble((String) mJsMessage.parameters.opt("longitude"));
                //判断是否开启GPS
                if (NetUtil.isGpsEnabled(mActivity)) {

                    mBDLocation = mActivity.getLocation();
                    // The dialog is shown before the listener is attached. Each handler below
                    // dismisses it after acting, whether or not a map app was launched.
                    final ShowMapDialog dialog = new ShowMapDialog(mActivity);
                    dialog.show();
                    dialog.setOnActionListener(new ShowMapDialog.OnActionListener() {
                        @Override
                        public void onGaodeClick() {
                            // If the app is missing, its store page opens only when some activity
                            // can resolve the market URI; otherwise the click just closes the
                            // dialog.
                            if (MapUtils.isGdMapInstalled()) {
                                MapUtils.openGaoDeNavi(mContext, latitude, longitude, "");
                            } else {
                                Uri uri = Uri.parse("market://details?id=" + "com.autonavi.minimap");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (intent.resolveActivity(mActivity.getPackageManager()) != null) { //可以接收
                                    mActivity.startActivity(intent);
                                }
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onBaiduClick() {
                            // 构建 导航参数
                            if (MapUtils.isBaiduMapInstalled()) {
                                NaviParaOption para = new NaviParaOption();
                                // The start point is the shared mBDLocation converted with
                                // gcj02_To_Wgs84, and the end point is the page's coordinates as
                                // given.
                                Gps gps = BDLocationUtil.gcj02_To_Wgs84(mBDLocation.getLatitude(),mBDLocation.getLongitude());
                                para.startPoint(new LatLng(gps.getLat(), gps.getLon()));
                                para.startName("从这里开始");
                                para.endPoint(new LatLng(latitude, longitude));
                                para.endName("到这里结束");
                                try {
                                    // If the installed app cannot navigate, the exception is
                                    // logged and a toast is shown, and the dialog is still
                                    // dismissed.
                                    MapUtils.openBaiDuNavi(mContext, gps.getLat(),gps.getLon(), "从这里开始", latitude, longitude, "到这里结束");
                                } catch (BaiduMapAppNotSupportNaviException e) {
                                    ScLogUtil.e(e);
                                    ScToastUtil.showToast(mContext, "百度地图未安装");
                                }
                            } else {
                                Uri uri = Uri.parse("market://details?id=" + "com.baidu.BaiduMap");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (intent.resolveActivity(mActivity.getPackageManager()) != null) { //可以接收
                                    mActivity.startActivity(intent);
                                }
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onTencentClick() {
                            if (MapUtils.isTencentMapInstalled()) {
                                // This branch passes mBDLocation's coordinates without the
                                // gcj02_To_Wgs84 conversion used in onBaiduClick.
                                MapUtils.openTencentMap(mContext, mBDLocation.getLatitude(), mBDLocation.getLongitude(), "", latitude, longitude, "", "in骆岗");
                            } else {
                                Uri uri = Uri.parse("market://details?id=" + "com.tencent.map");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                if (intent.resolveActivity(mActivity.getPackageManager()) != null) { //可以接收
                                    mActivity.startActivity(intent);
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    sendResult(mJsMessage, 99999, "GPS定位未开启");
                }
            } catch (Exception e) {
                ScLogUtil.e(e);
                sendResult(mJsMessage, 99999, "获取定位失败");
            }
        }
    }
}
