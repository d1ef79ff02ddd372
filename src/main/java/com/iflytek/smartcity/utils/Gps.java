/*
 * An immutable latitude/longitude pair in degrees, returned by the coordinate conversions in
 * BDLocationUtil.
 */
package com.iflytek.smartcity.utils;

/**
 * 一个经纬度坐标。
 */
public class Gps {
    private final double lat;
    private final double lon;

    public Gps(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
