/*
 * Launches the Gaode, Baidu and Tencent map apps for routes and navigation by turning their URI
 * schemes into VIEW intents, and converts coordinates between the BD-09 and GCJ-02 offset systems.
 * navigation is the entry point from the web bridge. It checks location permission and the GPS
 * switch, then parses the destination from the JsMessage. It then shows ShowMapDialog, whose three
 * click handlers check that the chosen app is installed and either call the matching open method
 * or start an app-store search. The open and to methods start the activity directly, so a missing
 * target app must be ruled out before calling them. formatUTC reuses one shared SimpleDateFormat,
 * guarded by the class lock.
 */
package com.iflytek.smartcity.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.NaviParaOption;
import com.iflytek.framebase.utils.NetUtil;
import com.iflytek.framebase.utils.ScLogUtil;
import com.iflytek.framebase.utils.ScToastUtil;
import com.iflytek.hydra.framework.bridge.JsMessage;
import com.iflytek.smartcity.customView.ShowMapDialog;
import com.iflytek.smartcity.hydra.ScBaseWebActivity;
import com.iflytek.smartcity.hydra.plugins.CommonPlugin;
import com.iflytek.smartcity.utils.permission.OnPermissionCallback;
import com.iflytek.smartcity.utils.permission.PermissionConstants;
import com.iflytek.smartcity.utils.permission.PermissionInterceptor;
import com.iflytek.smartcity.utils.permission.XXPermissions;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MapUtils {
    /**
     * Package names checked by the is*Installed methods; the open methods pin the same names as
     * literals in setPackage.
     */
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";
    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    public static final String PN_TENCENT_MAP = "com.tencent.map";

    /**
     * Display names used as app-store search queries when the chosen map app is not installed.
     */
    public static final String PN_TENCENT_MAP_NAME = "腾讯地图";
    public static final String PN_BAIDU_MAP_NAME = "百度地图";
    public static final String PN_GAODE_MAP_NAME = "高德地图";

    public static final String PN_ALIPAY_ = "com.eg.android.AlipayGphone";
    public static final String PN_UNIONPAY_ = "com.unionpay";

    /**
     * 安装高德地图客户端
     */
    public static boolean isGdMapInstalled() {
        // Each call scans the whole installed-package list, so results are not cached between
        // calls.
        return OtherAppUtil.isInstallPackage(PN_GAODE_MAP);
    }
    /**
     * 安装百度地图客户端
     */
    public static boolean isBaiduMapInstalled() {
        return OtherAppUtil.isInstallPackage(PN_BAIDU_MAP);
    }
    /**
     * 安装腾讯地图客户端
     */
    public static boolean isTencentMapInstalled() {
        return OtherAppUtil.isInstallPackage(PN_TENCENT_MAP);
    }



    /***
     * 百度地图纠偏
     * @param bd_lat
     * @param bd_lon
     * @return
     */
    public static double[] bdToGaoDe(double bd_lat, double bd_lon) {
        // Element 0 gets the value built from the longitude and element 1 the one built from the
        // latitude, whatever the array's name says, so callers must read index 0 as longitude.
        double[] gd_lat_lon = new double[2];
        // π scaled by 3000/180. It only sets the frequency of the tiny sine and cosine correction
        // terms.
        double xPi = Math.PI * 3000.0 / 180.0;
        // Removes the fixed BD-09 shift first: bd_lon 117.0065 and bd_lat 31.006 give x = 117 and
        // y = 31, so the result lands near (117, 31) after the tiny corrections below.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        // Radius and angle are corrected with the opposite signs of gaoDeToBaidu and GCJ02ToBD09,
        // by at most 0.00002 and 0.000003 rad.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        // Converts the corrected polar form back to Cartesian: cos gives the longitude part and
        // sin the latitude part.
        gd_lat_lon[0] = z * Math.cos(theta);
        gd_lat_lon[1] = z * Math.sin(theta);
        return gd_lat_lon;
    }

    /***
     * 高德地图偏转
     * @param gd_lon,gd_lat
     * @return
     */
    private static double[] gaoDeToBaidu(double gd_lon, double gd_lat) {
        // Takes longitude first, and like bdToGaoDe it puts longitude in element 0 and latitude in
        // element 1.
        double[] bd_lat_lon = new double[2];
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = gd_lon, y = gd_lat;
        // Here the corrections are applied before the fixed shift, which is the reverse of the
        // order in bdToGaoDe.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        bd_lat_lon[0] = z * Math.cos(theta) + 0.0065;
        bd_lat_lon[1] = z * Math.sin(theta) + 0.006;
        return bd_lat_lon;
    }


    /**
     * Same math as gaoDeToBaidu but returns a LatLng with latitude and longitude in their proper
     * slots; GCJ-02 (31, 117) comes out near (31.006, 117.0065) plus the small corrections.
     */
    public static LatLng GCJ02ToBD09(LatLng latLng) {
        double bdLat, bdLon;
        double x = latLng.longitude;
        double y = latLng.latitude;
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        // The 0.0065 and 0.006 shifts are added after rotation and scaling, so they move the point
        // by a fixed amount whatever its position.
        bdLon = z * Math.cos(theta) + 0.0065;
        bdLat = z * Math.sin(theta) + 0.006;
        return new LatLng(bdLat, bdLon);
    }

    /**
     * 高德地图导航api
     * <p>
     * 参数	          类型        说明                   是否必填
     * sourceApplication	String	第三方调用应用名称。	是
     * poiname	        String	POI 名称。	          否
     * lat	            double	纬度	                 否
     * lon	            double	经度	                 否
     * dev	            String	是否偏移(0:lat 和 lon 是已经加密后的,不需要国测加密;                  1:需要进行国测加密)	 是
     * style	        String	导航方式(0 速度快; 1 费用少; 2 路程短; 3 不走高速；4 躲避拥堵；                  5 不走高速且避免收费；6 不走高速且躲避拥堵；7 躲避收费和拥堵；                  8 不走高速躲避收费和拥堵 )
     * t	            String	终点类型(0:实时路况诱导；1:方案预览；2：导航模拟)
     *
     * @param context
     * @param latitude
     * @param longitude
     * @param poiName
     */

    public static void openGaoDeNavi(Context context,double latitude,double longitude,String poiName) {

        // poiName is encoded, so '&' or '#' in it stays part of the name. dev=1 marks lat/lon as
        // not yet offset, so the app applies the shift itself. style=0 asks for the fastest route.
        String url = "androidamap://navi?sourceApplication=DIVProject&poiname=" + Uri.encode(poiName) + "&lat=" + latitude + "&lon=" + longitude + "&dev=1&style=0";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // With the package pinned, only Gaode can take the intent; if it is absent, startActivity
        // throws ActivityNotFoundException, which is why navigation checks isGdMapInstalled first.
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 高德APP地图路线规划
     *
     * @param context           上下文
     * @param sourceApplication 第三方调用应用名称 非空
     * @param sid               起点 POI 的ID 空
     * @param sla               起点纬度 空
     * @param slon              起点经度 空
     * @param sname             起点名称 空
     * @param did               终点 POI 的ID 空
     * @param dlat              终点纬度 非空
     * @param dlon              终点经度 非空
     * @param dname             终点名称 非空
     * @param dev               起点坐标加密：0 表示不加密；1 表示加密。 非空
     * @param t 出行方式(0:驾车;1:公交;2:步行;3:Native导航)
     */
    public static void toGaoDeRoute(Context context, String sourceApplication, String sid, String sla, String slon, String sname,
                                    String did, String dlat, String dlon, String dname, String dev, String t) {
        // sourceApplication always comes first, so each later parameter can begin with '&'.
        StringBuffer buffer = new StringBuffer("androidamap://route/plan?sourceApplication=");
        buffer.append(sourceApplication);
        // The start point and both POI ids are optional, and each is appended only when non-empty.
        if (!TextUtils.isEmpty(sid)) {
            buffer.append("&sid=");
            buffer.append(sid);
        }
        if (!TextUtils.isEmpty(sla)) {
            buffer.append("&sla=");
            buffer.append(sla);
        }
        if (!TextUtils.isEmpty(slon)) {
            buffer.append("&slon=");
            buffer.append(slon);
        }
        if (!TextUtils.isEmpty(sname)) {
            buffer.append("&sname=");
            buffer.append(sname);
        }
        if (!TextUtils.isEmpty(did)) {
            buffer.append("&did=");
            buffer.append(did);
        }
        // Destination, dev and t are appended unconditionally and without encoding; a null would
        // be written as the text "null", so callers must supply all five.
        buffer.append("&dlat=").append(dlat).append("&dlon=")
                .append(dlon).append("&dname=").append(dname).append("&dev=")
                .append(dev).append("&t=").append(t);

        // No package is set, so any app registered for the androidamap scheme may handle it; if
        // none is, startActivity throws ActivityNotFoundException.
        Intent intent1 = new Intent();
        intent1.setAction("android.intent.action.VIEW");
        intent1.addCategory("android.intent.category.DEFAULT");
        intent1.setData(Uri.parse(buffer.toString()));
        context.startActivity(intent1);
    }

    /***
     * 腾讯打开App
     * @param context
     * @param fromLatitude   我的位置纬度
     * @param fromLongitude  我的位置经度
     * @param fromLocation   我的位置 暂写“我的位置”
     * @param toLatitude     目的地纬度(wgs84)
     * @param toLongitude    目的地经度(wgs84)
     * @param toLocation     目的地地点名称
     * @param referer        应用标识
     */
    public static void openTencentMap(Context context, double fromLatitude, double fromLongitude, String fromLocation, double toLatitude, double toLongitude, String toLocation, String referer) {
        // 目的地坐标转换为腾讯地图使用的gcj02坐标
        Gps gps = BDLocationUtil.wgs84_To_Gcj02(toLatitude, toLongitude);
        // Only the destination is converted to GCJ-02; the from coordinates are sent exactly as
        // given.
        double lat = gps.getLat();
        double lon = gps.getLon();
        StringBuilder sb = new StringBuilder("qqmap://map/routeplan?type=drive&policy=0&referer=" + referer);
        // A fromLatitude of 0 means there is no start point, and both from and fromcoord are then
        // left out.
        if (fromLatitude != 0) {
            sb.append("&from=");
            sb.append(fromLocation);
            sb.append("&fromcoord=");
            sb.append(fromLatitude);
            sb.append(",");
            sb.append(fromLongitude);
        }
        sb.append("&to=");
        // Only the destination name is URI-encoded, so it may contain characters such as '&'.
        sb.append(Uri.encode(toLocation));
        sb.append("&tocoord=");
        sb.append(lat);
        sb.append(",");
        sb.append(lon);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.tencent.map");
        intent.setData(Uri.parse(sb.toString()));//导航到
        context.startActivity(intent);
    }
    /**
     * 百度地图
     *
     * @param context       上下文
     * @param originLat     起点纬度
     * @param originLon     起点经度
     * @param originName    起点
     * @param destinationLat  终点纬度
     * @param destinationLon  终点经度
     * @param destinationName 终点
     */

    public static void openBaiDuNavi(Context context, double originLat, double originLon, String originName,
                              double destinationLat, double destinationLon, String destinationName) {
        // The prefix already ends with '&', so the origin parameter follows it directly.
        StringBuilder sb = new StringBuilder("baidumap://map/direction?mode=driving&");
        // A zero originLat works as the "no start point" marker, as in openTencentMap.
        if (originLat != 0) {
            sb.append("origin=latlng:");
            sb.append(originLat);
            sb.append(",");
            sb.append(originLon);
            sb.append("|name:");
            sb.append(originName);
        }
        sb.append("&destination=latlng:");
        sb.append(destinationLat);
        sb.append(",");
        sb.append(destinationLon);
        sb.append("|name:");
        sb.append(Uri.encode(destinationName));
        // Declares every coordinate in the URI as WGS-84, which is why navigation converts the
        // current location to WGS-84 before calling this.
        sb.append("&coord_type=wgs84");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.baidu.BaiduMap");
        intent.setData(Uri.parse(sb.toString()));
        context.startActivity(intent);
    }
    /**
     * 百度APP地图路线规划
     *
     * @param context           上下文
     * @param origin            起点字符串
     * @param destination       终点字符串
     * @param mode              出行方式 默认为driving  驾车：driving 换乘：transit 步行：walking
     * @param region            若mode=transit时，必选 调取哪个城市的地图，如果只是单独的进行坐标地图的展示，则该字段可有可无  非空
     * @param origin_region     起点城市，若mode=transit时，必选 空
     * @param destination_regio 终点城市，若mode=transit时，必选 空
     * @param sy                换乘策略 0.推荐路线 1.多乘乘坐 2.最少换乘 3.不坐地铁 空
     * @param index             当数据源存在歧义时，可通过index坐标，即指定经纬度实现具体点的指引。 空
     * @param target            终点ONLY 的聚焦定点是否使用终点POI 数据，则参数值内容为触发POI 数据选区检索的key, text 即为取得的key值。把0作为key传入，可不提供进行定位。 空
     * @param coord_type        此参数为唯一可选参数，不设置此参数时，默认可以正常解析BD09坐标。此参数为设置坐标类型，目前可选字段为wgs84（地球坐标）、bd09ll(百度经纬度坐标表示)、bd09mc(百度墨卡托坐标) 空
     * @param src               参数为必选参数。 也可以采用 URI scheme 的写法。 iosScheme 对应其他应用在 iOS 端唤醒百度地图客户端的启动协议头。 androidSchem 对应其他应用在 Android 端唤醒百度地图客户端的activityName 。 source 对应其他应用的包名 例如: src=andr.baidu.openAPIdemo 非空
     */

    public static void toBaiDuDirection(Context context, String origin, String destination, String mode, String region, String origin_region, String destination_regio, String sy, String index, String target, String coord_type, String src) {
        // mode is written first and not checked, so an empty mode yields "mode=" with no value.
        StringBuffer buffer = new StringBuffer("baidumap://map/direction?mode=");
        buffer.append(mode);
        boolean hasOrigin = false;
        if (!TextUtils.isEmpty(origin)) {
            buffer.append("&origin=" + origin);
            hasOrigin = true;
        }
        boolean hasDestination = false;
        if (!TextUtils.isEmpty(destination)) {
            buffer.append("&destination=" + destination);
            hasDestination = true;
        }

        // At least one end of the route is required; with neither, the user sees a toast and no
        // activity is started.
        if (!hasOrigin && !hasDestination) {
            ScToastUtil.showCenterToast(context, " 请输入起点或目的地");
            return;
        }

        // Every remaining parameter is appended only when non-empty and as a raw string, so
        // callers must pass values that are already URI-safe.
        if (!TextUtils.isEmpty(region)) {
            buffer.append("&region=" + region);
        }
        if (!TextUtils.isEmpty(origin_region)) {
            buffer.append("&origin_region=" + origin_region);
        }
        if (!TextUtils.isEmpty(destination_regio)) {
            // The destination_regio argument is sent under the key destination_region.
            buffer.append("&destination_region=" + destination_regio);
        }

        if (!TextUtils.isEmpty(sy)) {
            buffer.append("&sy=" + sy);
        }
        if (!TextUtils.isEmpty(index)) {
            buffer.append("&index=" + index);
        }

        if (!TextUtils.isEmpty(target)) {
            buffer.append("&target=" + target);
        }
        if (!TextUtils.isEmpty(coord_type)) {
            buffer.append("&coord_type=" + coord_type);
        }
        if (!TextUtils.isEmpty(src)) {
            buffer.append("&src=" + src);
        }
        // Only the data URI is set on this intent, with no action or package.
        Intent intent = new Intent();

        intent.setData(Uri.parse(buffer.toString()));

        context.startActivity(intent);
    }

    /**
     * Shared by every formatUTC call and created on first use; access is serialized by the
     * method's synchronized modifier.
     */
    private static SimpleDateFormat sdf;

    /**
     * 格式化UTC时间,注意：本方法只做简单格式化，使用方法时注意自己的格式需求;格式上没有添加时区支持，因此可能被用于人机交互的时间格式化中
     *
     * @param utc     要格式化的utc时间
     * @param pattern 支持传入这里解析出来的pattern模式，否则使用默认pattern(yyyy-MM-dd HH:mm:ss)
     * @return 格式化结果字符串, 如果操作失败，返回"NULL"
     */
    public static synchronized String formatUTC(long utc, String pattern) {
        // Null or empty pattern falls back to yyyy-MM-dd HH:mm:ss.
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // If construction throws on a bad pattern, the error is logged, sdf stays null, this call
        // returns "NULL" and the next call tries again.
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            } catch (Throwable e) {
                ScLogUtil.e(e);
            }
        } else {
            // Each later call re-applies its own pattern, so one caller's format never carries
            // over; this call is outside the try, so an invalid pattern here is thrown to the
            // caller.
            sdf.applyPattern(pattern);
        }
        // format(Object) takes the boxed long as epoch milliseconds and renders it in the default
        // time zone.
        return sdf == null ? "NULL" : sdf.format(utc);
    }

    public static void navigation(ScBaseWebActivity mActivity, JsMessage message, CommonPlugin.PluginCallback callback) {
        //先检查GPS权限.
        if (!XXPermissions.isGranted(mActivity, PermissionConstants.getPermissions("android.permission-group.LOCATION"))) {
            // Execution goes straight on to the GPS check; onGranted is empty, so the outcome of
            // this request changes nothing in the current call.
            XXPermissions.with(mActivity)
                    // 申请定位权限
                    .permission(PermissionConstants.getPermissions("android.permission-group.LOCATION"))
                    // 设置权限请求拦截器（局部设置）
                    .interceptor(new PermissionInterceptor())
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                        }

                    });
        }

        //先检查GPS开关.
        if (!NetUtil.isGpsEnabled(mActivity)) {
            // After opening location settings the method returns without calling callback.
            Toast.makeText(mActivity, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_LONG).show();
            // Opens the system location settings screen.
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mActivity.startActivity(intent);
            return;
        }

        try {
            // Both values must arrive as numeric strings. A missing one becomes parseDouble(null),
            // a non-string fails the cast and bad text fails parsing; the catch at the end reports
            // each of these as 99999. All three handlers treat these values as WGS-84: Gaode gets
            // dev=1, Baidu gets coord_type=wgs84 and Tencent converts them itself.
            final Double latitude = Double.parseDouble((String) message.parameters.opt("latitude"));
            final Double longitude = Double.parseDouble((String) message.parameters.opt("longitude"));
            //目的地名称
            final String dname = message.parameters.optString("dname", "目的地");
            // Reached only after the check above passed, so the else branch runs only if the two
            // readings disagree.
            if (NetUtil.isGpsEnabled(mActivity)) {
                // The current location is read once when the dialog opens, and all three handlers
                // use this snapshot.
                BDLocation finalMBDLocation = mActivity.getLocation();
                ShowMapDialog dialog = new ShowMapDialog(mActivity);
                dialog.show();
                dialog.setOnActionListener(new ShowMapDialog.OnActionListener() {
                    @Override
                    public void onGaodeClick() {
                        // Each handler dismisses the dialog after acting, on both the installed
                        // and the app-store branch.
                        if (isGdMapInstalled()) {
                            openGaoDeNavi(mActivity, latitude, longitude, dname);
                        } else {
                            OtherAppUtil.openAppStoreToSearch(PN_GAODE_MAP_NAME);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onBaiduClick() {
                        if (isBaiduMapInstalled()) {
                            NaviParaOption para = new NaviParaOption();
                            // The current location is converted from GCJ-02 to WGS-84 to match the
                            // wgs84 tag openBaiDuNavi writes, while the destination is passed
                            // unchanged.
                            Gps result = BDLocationUtil.gcj02_To_Wgs84(finalMBDLocation.getLatitude(), finalMBDLocation.getLongitude());

                            //起点结束点
                            para.startPoint(new LatLng(result.getLat(), result.getLon())).
                                    startName("我的位置").
                                    endPoint(new LatLng(latitude, longitude)).endName(dname);
                            try {
                                openBaiDuNavi(mActivity, result.getLat(), result.getLon(), "我的位置", latitude, longitude, dname);
                            } catch (BaiduMapAppNotSupportNaviException e) {
                                ScLogUtil.e(e);
                                OtherAppUtil.openAppStoreToSearch(PN_BAIDU_MAP_NAME);
                            }
                        } else {
                            OtherAppUtil.openAppStoreToSearch(PN_BAIDU_MAP_NAME);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onTencentClick() {
                        if (isTencentMapInstalled()) {
                            // Tencent gets the current location unconverted as its start, since
                            // openTencentMap converts only the destination.
                            openTencentMap(mActivity, finalMBDLocation.getLatitude(), finalMBDLocation.getLongitude(), "我的位置", latitude, longitude, dname, "in骆岗");
                        } else {
                            OtherAppUtil.openAppStoreToSearch(PN_TENCENT_MAP_NAME);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                callback.result(message, 99999, "GPS定位未开启");
            }
        } catch (Exception e) {
            // Covers parsing and dialog setup; the click handlers run later, outside this try.
            ScLogUtil.e(e);
            callback.result(message, 99999, "获取定位失败");
        }
    }
}
