/*
 * Robolectric tests for MainActivity's startup and the native toolkit features it feeds to Unity.
 * They cover choosing the SDK class from manifest meta-data, forwarding lifecycle callbacks to
 * that SDK, battery and wifi broadcasts, and location lookups. Captured messages are read only
 * after the main looper is idled, because sends may be posted to it. LocationUtils and
 * NativeToolKitCtr keep static state (singleton, listener, timer, registration flags), which setUp
 * resets so each test registers and requests afresh. Providers, permissions and fixes are
 * controlled through the shadow LocationManager.
 */
package com.garrenia.nativetoolkit;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import com.dradelin.sdk.SdkBase;
import com.dradelin.sdk.TestSDK;
import com.dradelin.util.AidianApplication;
import com.zenvidor.play.sdk.FPsdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeToolKitTest {
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        UnityMessages.capture();
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The singleton is cleared by reflection, and the listener and timer are cleared too, so a
        // request left from an earlier test cannot answer this one.
        UnityMessages.setStatic(LocationUtils.class, "mInstance", null);
        LocationUtils.locationListener = null;
        LocationUtils.removeTimer();
        // Clearing the flags lets registBatteryReceiver and registWifiReceiver register again in
        // this test.
        NativeToolKitCtr.initedBattery = false;
        NativeToolKitCtr.initedWifi = false;
    }

    /**
     * Writes the sdk_class entry into the installed package's meta-data, which MainActivity reads
     * to pick its SDK. It must run before the activity is built.
     */
    private void nameSdk(String className) throws Exception {
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("sdk_class", className);
    }

    /**
     * Idles the main looper first, so sends posted to it are delivered before the list is read.
     */
    private List<JSONObject> sent(String method) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return UnityMessages.json(method);
    }

    @Test
    public void startsWithTheSdkTheManifestNames() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(app, AidianApplication.getContext());
        assertSame(activity, MainActivity.getUnityActivity());
        // With the manifest unchanged, the SDK is FPsdk. The application context and the current
        // activity are both exposed statically.
        assertEquals(FPsdk.class, MainActivity.getSdk().getClass());

        // A null class name falls back to SdkBase.
        nameSdk(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(SdkBase.class, MainActivity.getSdk().getClass());
    }

    @Test
    public void forwardsTheLifecycleToTheSdk() throws Exception {
        // TestSDK logs "TestSDK -> " plus the hook name under the Unity tag for each call it
        // receives. The log therefore proves that every lifecycle and result callback was
        // forwarded.
        nameSdk(TestSDK.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        controller.get().onActivityResult(1, 0, null);
        controller.pause().stop().destroy();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            logged.add(item.msg);
        }
        for (String hook : new String[] {"onCreate", "onResume", "onPause", "onStop", "onRestart", "onNewIntent",
                "onActivityResult", "onDestroy"}) {
            assertTrue(hook, logged.contains("TestSDK -> " + hook));
        }
    }

    @Test
    public void batteryUpdatesStopWhilePaused() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NativeToolKitCtr.registBatteryReceiver();
        // The level, scale and status extras are forwarded unchanged.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, 2));
        JSONObject changed = sent("OnBatteryChange").get(0);
        assertEquals(45, changed.getInt("level"));
        assertEquals(100, changed.getInt("scale"));
        assertEquals(2, changed.getInt("status"));

        // While the activity is paused, no battery broadcast reaches Unity, so the count stays at
        // one.
        controller.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals(1, sent("OnBatteryChange").size());

        // After resume, the low and okay broadcasts report status 6 and 7 respectively, without
        // any level extras being sent.
        controller.resume();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        List<JSONObject> messages = sent("OnBatteryChange");
        assertEquals(6, messages.get(1).getInt("status"));
        assertEquals(7, messages.get(2).getInt("status"));
    }

    @Test
    public void wifiStateAndSignalLevel() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NativeToolKitCtr.registWifiReceiver();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The connection info carries an RSSI of -50 dBm. On the 10-level scale this is stronger
        // than the strongest band, so the reported level is the top one, 9.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setBssid("00:11:22:33:44:55").setRssi(-50).build());
        controller.pause().resume();
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        List<JSONObject> messages = sent("OnWifiChange");
        assertEquals(WifiManager.WIFI_STATE_ENABLED, messages.get(0).getInt("status"));
        assertEquals(9, messages.get(1).getInt("level"));
        assertEquals(10, messages.get(1).getInt("scale"));
    }

    /**
     * Fixed coordinates let the checks compare exactly. Callers pass the current time wherever a
     * recent last-known fix must be accepted.
     */
    private Location fix(String provider, long time) {
        Location location = new Location(provider);
        location.setLatitude(22.5);
        location.setLongitude(114.1);
        location.setTime(time);
        return location;
    }

    /**
     * Permissions are granted only after setup, so the activity starts without them; the caller
     * then chooses which providers are enabled.
     */
    private MainActivity startWithLocation(boolean gps, boolean network) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        return activity;
    }

    @Test
    public void locationFromGpsOffAndFromAFreshFix() throws Exception {
        MainActivity activity = startWithLocation(false, true);
        LocationUtils.getInstance(activity).getLocation();
        // With GPS disabled and only the network provider on, the request ends at once with reason
        // "405".
        assertEquals("405", sent("OnGetLocation").get(0).getString("reason"));

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on and a recent last-known GPS fix, the fix is sent straight away with
        // stateCode "0", and no listener is left registered.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, System.currentTimeMillis()));
        LocationUtils.getInstance(activity).getLocation();
        JSONObject found = sent("OnGetLocation").get(1);
        assertEquals("0", found.getString("stateCode"));
        assertEquals(22.5, found.getDouble("latitude"), 0);
        assertEquals(114.1, found.getDouble("longitude"), 0);
        assertNull(LocationUtils.locationListener);
    }

    @Test
    public void locationRequestAnsweredByAnUpdateOrEndedByADisabledProvider() throws Exception {
        MainActivity activity = startWithLocation(true, true);
        // With no last-known fix, the request installs both a listener and a timeout timer.
        LocationUtils.getInstance(activity).getLocation();
        assertTrue(LocationUtils.locationListener != null && LocationUtils.timer != null);
        // The first update, even one from the network provider, answers the request and clears
        // both the listener and the timer.
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, System.currentTimeMillis()));
        assertEquals("0", sent("OnGetLocation").get(0).getString("stateCode"));
        assertNull(LocationUtils.timer);
        assertNull(LocationUtils.locationListener);

        LocationUtils.getInstance(activity).getLocation();
        // Disabling the network provider while waiting ends the request with reason "1". Disabling
        // GPS instead ends it with "2" and stops the timer.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("1", sent("OnGetLocation").get(1).getString("reason"));

        LocationUtils.getInstance(activity).getLocation();
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("2", sent("OnGetLocation").get(2).getString("reason"));
        assertNull(LocationUtils.timer);
    }

    /**
     * Shadow that makes every reverse geocoding call fail with an IOException.
     */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("offline");
        }
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void locationSentWhenTheGeocoderIsOffline() throws Exception {
        // Calls the callback directly. The failed lookup only drops countryCode, and the location
        // is still reported with stateCode "0".
        LocationUtils.CallBackLocation(fix(LocationManager.GPS_PROVIDER, 0));
        JSONObject found = sent("OnGetLocation").get(0);
        assertEquals("0", found.getString("stateCode"));
        assertFalse(found.has("countryCode"));
    }

    @Test
    public void locationPermissionDeniedThenGranted() throws Exception {
        // No permissions are granted here, so getLocation asks for them under
        // REQUEST_PERMISSION_CODE.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationUtils.getInstance(activity).getLocation();
        assertEquals(LocationUtils.REQUEST_PERMISSION_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Denying both reports reason "-1" and sets the Location flag in the
        // PermissionNotAskRecord preferences.
        activity.onRequestPermissionsResult(LocationUtils.REQUEST_PERMISSION_CODE, LocationUtils.MULTI_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("-1", sent("OnGetLocation").get(0).getString("reason"));
        assertTrue(activity.getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE).getBoolean("Location", false));

        // Granting later, with a recent GPS fix available, lets the same callback carry on and
        // report stateCode "0".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, System.currentTimeMillis()));
        activity.onRequestPermissionsResult(LocationUtils.REQUEST_PERMISSION_CODE, LocationUtils.MULTI_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("0", sent("OnGetLocation").get(1).getString("stateCode"));
    }
}
