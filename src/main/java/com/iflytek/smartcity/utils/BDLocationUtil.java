/*
 * Wraps a Baidu LocationClient for start, stop and restart, and converts coordinates between
 * WGS-84 and GCJ-02. Both conversions first check outOfChina and return the input unchanged
 * outside that box. Inside it, delta computes the offset at the given point from two
 * polynomial-and-sine series, then scales it to degrees with the ellipsoid's radii of curvature at
 * that latitude. wgs84_To_Gcj02 adds the offset and gcj02_To_Wgs84 subtracts it, so converting
 * there and back lands close to the start but not exactly on it.
 */
package com.iflytek.smartcity.utils;

import android.app.Activity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.iflytek.framebase.utils.ScLogUtil;

/**
 * 百度定位封装，以及 WGS-84 与 GCJ-02（国测局）坐标互转。
 */
public class BDLocationUtil {
    /** 克拉索夫斯基椭球长半轴 */
    private static final double A = 6378245.0;
    /** 椭球第一偏心率的平方 */
    private static final double EE = 0.00669342162296594323;

    /**
     * Stays null only if the LocationClient constructor threw; start, stop and reStart then do
     * nothing.
     */
    private LocationClient mLocationClient;

    public BDLocationUtil(BDAbstractLocationListener listener, Activity activity) {
        // Any exception is logged and swallowed; if registering the listener is what threw, the
        // client already exists and is kept without a listener.
        try {
            // The application context is used so the client does not hold on to the Activity.
            mLocationClient = new LocationClient(activity.getApplicationContext());
            mLocationClient.registerLocationListener(listener);
        } catch (Exception e) {
            ScLogUtil.e(e);
        }
    }

    public void start() {
        if (mLocationClient != null) {
            mLocationClient.start();
        }
    }

    public void stop() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    public void reStart() {
        if (mLocationClient != null) {
            mLocationClient.restart();
        }
    }

    /**
     * 是否在中国范围之外（此时不做偏移）。
     */
    public static boolean outOfChina(double lat, double lon) {
        // A coarse rectangle in degrees: lat 39.9, lon 116.4 is inside and gets shifted, while lon
        // 140 is outside and is returned as is.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * WGS-84 转 GCJ-02。
     */
    public static Gps wgs84_To_Gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        double[] d = delta(lat, lon);
        return new Gps(lat + d[0], lon + d[1]);
    }

    /**
     * GCJ-02 转 WGS-84（近似反算：2 * gcj - transform(gcj)）。
     */
    public static Gps gcj02_To_Wgs84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        double[] d = delta(lat, lon);
        // The offset is evaluated at the given GCJ-02 point, because the WGS-84 point it came from
        // is not known yet.
        return new Gps(lat - d[0], lon - d[1]);
    }

    /**
     * 某点处 WGS-84 到 GCJ-02 的偏移量 {dLat, dLon}。
     */
    private static double[] delta(double lat, double lon) {
        // Both series take coordinates relative to lon 105, lat 35; for example lat 39.9, lon
        // 116.4 gives x = 11.4 and y = 4.9.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic = 1 - e² sin²φ, the term that both radii of curvature below are built from.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius A(1-e²)/magic^1.5 times π/180, which turns the series
        // value into degrees of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Uses the parallel radius A/√magic·cosφ; because cosφ shrinks towards the pole, the same
        // offset spans more degrees of longitude at higher latitudes.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    /**
     * Returns the latitude offset in the series' own units; delta is what converts it to degrees.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
