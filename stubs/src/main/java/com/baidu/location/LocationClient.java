/* Stand-in for the Baidu location SDK (a device; not served): LocationClient, written from the
 * app's callers. It reports the positions Android's LocationManager gives, unchanged (as the device
 * gives them, no coordinate conversion): on start() the first non-null last known position of the
 * gps, network and passive providers, then the updates of those providers, on the main looper.
 * A missing provider or a missing location permission is ignored. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private static boolean agreePrivacy;

    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    /** One Android listener per provider: a listener registered again would replace its request. */
    private final List<LocationListener> updates = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) throws Exception {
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
                // no location permission or no such provider: nothing to report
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

    private void report(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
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
