/* Stand-in for the Baidu location SDK (a device; not served): LocationClient, written from the
 * app's callers. It reports the positions Android's LocationManager gives, in GCJ-02 as the SDK does
 * (converted with the app's BDLocationUtil.wgs84_To_Gcj02; outside China unchanged): on start() the
 * first non-null last known position of the gps, network and passive providers, then the updates of
 * those providers, on the main looper. A missing provider is ignored; without ACCESS_FINE_LOCATION
 * or ACCESS_COARSE_LOCATION granted it reports nothing. */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.iflytek.smartcity.utils.BDLocationUtil;
import com.iflytek.smartcity.utils.Gps;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private static boolean agreePrivacy;

    private final Context context;
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    /** One Android listener per provider: a listener registered again would replace its request. */
    private final List<LocationListener> updates = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) throws Exception {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Only records the consent. */
    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        Location first = null;
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) {
                continue;
            }
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (first == null) {
                    first = last;
                }
                LocationListener listener = newListener();
                manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
                updates.add(listener);
            } catch (SecurityException | IllegalArgumentException ignored) {
                // a provider this permission does not cover, or no such provider: nothing from it
            }
        }
        if (first != null) {
            report(first);
        }
    }

    public void stop() {
        for (LocationListener listener : updates) {
            manager.removeUpdates(listener);
        }
        updates.clear();
        started = false;
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void report(Location location) {
        Gps gcj02 = BDLocationUtil.wgs84_To_Gcj02(location.getLatitude(), location.getLongitude());
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(gcj02.getLat());
        bdLocation.setLongitude(gcj02.getLon());
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private LocationListener newListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                report(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }
}
