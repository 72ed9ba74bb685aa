/*
 * Static bridge that Unity calls into. It registers battery and Wi-Fi receivers on the current
 * Unity activity, passes download progress to a dedicated Unity method, checks whether GPS is on
 * and starts a Tencent location request. Each receiver is one shared instance, so register and
 * unregister must be paired on the same activity.
 */
package com.garrenia.nativetoolkit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.dradelin.Common.Common;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.unity3d.player.UnityPlayer;

/**
 * Static entry points for Unity. Unregistering leaves the inited flags set, so SdkBase registers
 * the receivers again on resume.
 */
public class NativeToolKitCtr {
    /**
     * Set on registration and never cleared here.
     */
    public static boolean initedBattery = false;
    public static boolean initedWifi = false;

    private static final BatteryReceiver batteryReceiver = new BatteryReceiver();
    private static final WifiReceiver wifiReceiver = new WifiReceiver();

    public static void registBatteryReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        // Battery changes are a sticky broadcast, so registering delivers the current level at
        // once.
        MainActivity.getUnityActivity().registerReceiver(batteryReceiver, filter);
        initedBattery = true;
    }

    public static void unregistBatteryReceiver() {
        // Android throws IllegalArgumentException when the receiver is not registered on this
        // activity.
        MainActivity.getUnityActivity().unregisterReceiver(batteryReceiver);
    }

    public static void registWifiReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        MainActivity.getUnityActivity().registerReceiver(wifiReceiver, filter);
        initedWifi = true;
    }

    public static void unregistWifiReceiver() {
        MainActivity.getUnityActivity().unregisterReceiver(wifiReceiver);
    }

    public static void DownloadChange(String progress) {
        // Goes to OnDownloadChange rather than the OnNativeMessage route; a finished download
        // sends "100".
        UnityPlayer.UnitySendMessage(Common.UNITY_OBJECT, "OnDownloadChange", progress);
    }

    public static boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) MainActivity.getUnityActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network location being on does not.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // One fix from Tencent's location service; TXLocationListener reports it and stops.
    public static void getTXLocation() {
        TencentLocationManager.getInstance(MainActivity.getUnityActivity())
                .requestLocationUpdates(TencentLocationRequest.create(), new TXLocationListener());
    }
}
