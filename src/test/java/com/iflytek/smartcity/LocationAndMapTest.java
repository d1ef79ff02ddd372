/*
 * Tests the location jobs of "LocationPlugin" and the map job openMap of "CommonPlugin" on a page
 * opened after consent, with both location permissions granted and Robolectric's location manager
 * serving a GPS fix. Tests move the fix, switch the provider off or deny permissions, and check
 * the result codes, toasts and started intents. Navigation jobs show ShowMapDialog. The choose
 * helper taps one of its choices and returns whatever activity that started. The install and store
 * helpers decide whether a map app counts as installed or a store URI can be resolved.
 */
package com.iflytek.smartcity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.iflytek.smartcity.customView.ShowMapDialog;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.utils.BDLocationUtil;
import com.iflytek.smartcity.utils.Gps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationAndMapTest extends AppTestBase {
    /**
     * Shadow of the system location manager, kept so tests can change the provider state and the
     * fix after setup.
     */
    private ShadowLocationManager gps;
    private ScWebActivity page;

    /**
     * Consent, permissions, provider state and the fix are all set before the page is built on the
     * last line, so the page starts with GPS on and a fix available.
     */
    @Before
    public void located() {
        consent();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(31.82, 117.22));
        page = page(url("/p"), "地图");
    }

    /**
     * Builds a GPS-provider fix stamped with the current time.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void getLocationParamGivesTheWgs84PositionInChinaOnly() throws Exception {
        call(page, "LocationPlugin", "getLocationParam", "{}");
        JSONObject r = result(page);
        assertEquals(10000, r.getInt("code"));
        JSONObject pos = new JSONObject(r.getString("text"));
        // The fix must come back within 5e-5 degrees, about 5.5 m of latitude.
        assertEquals("the device's fix, within metres", 31.82, pos.getDouble("lat"), 5e-5);
        assertEquals(117.22, pos.getDouble("lon"), 5e-5);

        // A fix outside China; after the page's location helper is restarted, the same job fails
        // with 99999 and a GPS-failure message.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(48.85, 2.35));
        page.getBdLocationUtil().reStart();
        call(page, "LocationPlugin", "getLocationParam", "{}");
        assertEquals(99999, result(page).getInt("code"));
        assertEquals("GPS定位失败", result(page).getString("text"));
    }

    @Test
    public void withoutTheLocationPermissionThereIsNoPosition() throws Exception {
        // Permissions are denied before a second page is built, and that page's job fails with a
        // location-failure message.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ScWebActivity denied = page(url("/p"), "地图");
        call(denied, "LocationPlugin", "getLocationParam", "{}");
        assertEquals(99999, result(denied).getInt("code"));
        assertEquals("获取定位失败", result(denied).getString("text"));
    }

    @Test
    public void withGpsOffTheJobsOpenTheLocationSettings() throws Exception {
        // With the GPS provider off, getLocationParam fails, goOpenGps toasts, and each of
        // goOpenGps, navigation and openMap opens the location source settings; no map dialog is
        // ever shown.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        call(page, "LocationPlugin", "getLocationParam", "{}");
        assertEquals(99999, result(page).getInt("code"));
        assertEquals("GPS定位未开启", result(page).getString("text"));
        call(page, "LocationPlugin", "goOpenGps", "{}");
        assertEquals("系统检测到未开启GPS定位服务,请开启", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        call(page, "LocationPlugin", "navigation", "{\"latitude\":\"31.83\",\"longitude\":\"117.23\"}");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        call(page, "CommonPlugin", "openMap", "{\"lat\":\"31.83\",\"lng\":\"117.23\"}");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void navigationOpensTheChosenMapAppOrItsStorePage() {
        // Gaode installed gives an androidamap navi intent carrying the given coordinates. Baidu
        // is missing, but its store page resolves, so that page opens. Tencent is neither
        // installed nor resolvable, and cancel both start nothing.
        install("com.autonavi.minimap");
        Intent i = choose("LocationPlugin", "navigation", "{\"latitude\":\"31.83\",\"longitude\":\"117.23\"}", R.id.gaode);
        assertEquals("com.autonavi.minimap", i.getPackage());
        assertTrue(i.getDataString(), i.getDataString().startsWith("androidamap://navi?"));
        assertTrue(i.getDataString(), i.getDataString().contains("&lat=31.83&lon=117.23&"));

        store("market://details?id=com.baidu.BaiduMap");
        i = choose("LocationPlugin", "navigation", "{\"latitude\":\"31.83\",\"longitude\":\"117.23\"}", R.id.baidu);
        assertEquals("market://details?id=com.baidu.BaiduMap", i.getDataString());
        assertNull(choose("LocationPlugin", "navigation", "{\"latitude\":\"31.83\",\"longitude\":\"117.23\"}", R.id.tencent));
        assertNull(choose("LocationPlugin", "navigation", "{\"latitude\":\"31.83\",\"longitude\":\"117.23\"}", R.id.cancel));
    }

    @Test
    public void openMapNavigatesToTheDestinationOrSearchesTheStore() {
        // With Gaode missing, openMap opens the store search for it. Once installed, it accepts
        // latitude/longitude keys as well as lat/lng and sends the URL-encoded dname as poiname.
        store("market://search?q=高德地图");
        Intent i = choose("CommonPlugin", "openMap", "{\"lat\":\"31.83\",\"lng\":\"117.23\",\"dname\":\"骆岗\"}", R.id.gaode);
        assertEquals("market://search?q=高德地图", i.getDataString());

        install("com.autonavi.minimap");
        i = choose("CommonPlugin", "openMap", "{\"latitude\":\"31.83\",\"longitude\":\"117.23\",\"dname\":\"骆岗\"}", R.id.gaode);
        assertEquals("com.autonavi.minimap", i.getPackage());
        assertEquals("androidamap://navi?sourceApplication=DIVProject&poiname=%E9%AA%86%E5%B2%97&lat=31.83&lon=117.23&dev=1&style=0", i.getDataString());

        install("com.tencent.map");
        i = choose("CommonPlugin", "openMap", "{\"lat\":\"31.83\",\"lng\":\"117.23\",\"dname\":\"骆岗\"}", R.id.tencent);
        // For Tencent the destination is converted from WGS-84 to GCJ-02 with the same helper and
        // appears in tocoord after the encoded name.
        Gps to = BDLocationUtil.wgs84_To_Gcj02(31.83, 117.23);
        assertEquals("com.tencent.map", i.getPackage());
        assertTrue(i.getDataString(), i.getDataString().startsWith("qqmap://map/routeplan?"));
        assertTrue(i.getDataString(), i.getDataString().endsWith("&to=%E9%AA%86%E5%B2%97&tocoord=" + to.getLat() + "," + to.getLon()));
    }

    /** Calls the job, taps a choice of the map dialog it shows; the activity it started, or null. */
    private Intent choose(String plugin, String method, String params, int choice) {
        call(page, plugin, method, params);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShowMapDialog && d.isShowing());
        // All four choices must be visible before one is tapped.
        for (int id : new int[]{R.id.gaode, R.id.baidu, R.id.tencent, R.id.cancel}) {
            assertTrue(d.findViewById(id).isShown());
        }
        d.findViewById(choice).performClick();
        // idle() lets the click handler run and dismiss the dialog before the started activity is
        // read; null means nothing was started.
        idle();
        assertFalse(d.isShowing());
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The package also gets an ApplicationInfo with the same name, so lookups that read
     * application info find it too.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Registers a resolver entry for ACTION_VIEW on exactly this URI, so only this store link
     * resolves; any other market URI still finds no activity.
     */
    private void store(String uri) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
    }
}
