/*
 * Gets one location fix and reports it, or an error reason, as an "OnGetLocation" JSON message
 * through Common.SendToUnity. getLocation first checks that GPS is enabled and that location
 * permission is granted. It then reuses a recent last-known fix from any matching provider, or
 * else registers a MyLocationListener on the network or GPS provider and starts a 60-second
 * timeout. The listener, timer and location manager are static fields shared with
 * MyLocationListener and the timeout task, which report through CallBackLocation or CallBackError
 * and then call removeTimer and remove.
 */
package com.garrenia.nativetoolkit;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.dradelin.Common.Common;
import com.dradelin.util.Debug;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocationUtils {
    /**
     * Lazily created singleton; mContext is set only by the first construction, so contexts passed
     * to later getInstance calls are ignored.
     */
    private static LocationUtils mInstance;
    private static Context mContext = null;

    // 常量
    public static final String TAG = "LocationUtils";
    public static final int REQUEST_PERMISSION_CODE = 10000;


    // 变量
    public static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Holds the rationale answer from the most recent denied-permission check in getLocation.
     */
    public static boolean shouldShowBefReq = false;
    static String locateProvider = "";
    static Location location;
    static LocationManager locationManager;
    static LocationListener locationListener = null;
    static Timer timer = null;

    private LocationUtils(Context context) {
        mContext = context;
    }

    public static LocationUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LocationUtils.class) {
                if (mInstance == null) {
                    mInstance = new LocationUtils(context);
                }
            }
        }
        return mInstance;
    }

    public void getLocation() {
        // Reason "405" means NativeToolKitCtr reports GPS as disabled.
        if(!NativeToolKitCtr.isGpsEnable())
        {
            CallBackError("405");
            return;
        }

        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(MULTI_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            // The permission dialog is requested only when the "Location" flag in
            // PermissionNotAskRecord is unset and no rationale is due; otherwise "-1" is reported.
            // Either way this call ends, so getLocation must be called again once permission is
            // granted.
            SharedPreferences sharedPreferences = MainActivity.getUnityActivity().getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE);
            shouldShowBefReq = MainActivity.getUnityActivity().shouldShowRequestPermissionRationale(MULTI_PERMISSIONS[0]);
            if (
                    !sharedPreferences.getBoolean("Location", false)
                            && !MainActivity.getUnityActivity().shouldShowRequestPermissionRationale(MULTI_PERMISSIONS[0])
                    ) {
                MainActivity.getUnityActivity().requestPermissions(MULTI_PERMISSIONS, REQUEST_PERMISSION_CODE);
            } else {
                CallBackError("-1");
            }
            return;
        }

        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setCostAllowed(false);
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 得到最好的定位方式
        locateProvider = locationManager.getBestProvider(criteria, true);

        List<String> providers = locationManager.getProviders(criteria, true);
        for (int i = 0; i < providers.size(); i++) {
            locateProvider = providers.get(i);
            location = null;
            if (!TextUtils.isEmpty(locateProvider)) {
                location = locationManager.getLastKnownLocation(locateProvider);
            }
            //对location 进行判空操作,避免因为判空操作而终止程序运行
            if (location != null && System.currentTimeMillis() - location.getTime() <= 60000) {
                CallBackLocation(location);
                return;
            }
        }
        // A non-null listener means an earlier request is still pending, so this call neither
        // registers a second listener nor reports anything.
        if (locationListener != null) {
            Debug.Warning("正在定位!");
            return;
        }

        locationListener = new MyLocationListener();
        // The network provider is preferred over GPS; if neither is enabled no updates are
        // requested and only the timeout below reports.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        }

        // After 60 s, "404" is sent from the Timer thread, and the timer and the listener are dropped.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Debug.Warning("Require GPS time out, stop requesting!!!");
                CallBackError("404");
                removeTimer();
                remove();
            }
        };
        //计时器，超时后停止定位
        timer.schedule(task, 60000);
    }

    /**
     * A null fix is sent as "404". countryCode is added only when the geocoder finds an address;
     * a geocoder that fails, e.g. offline, leaves it out.
     */
    public static void CallBackLocation(Location location) {
        try {
            if (location == null) {
                CallBackError("404");
                return;
            }
            Geocoder geocoder = new Geocoder(MainActivity.getUnityActivity().getApplicationContext());
            List<Address> ads = null;
            try {
                // Asks for at most one address at the fix's coordinates.
                ads = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                // no country code
            }

            JSONObject param = new JSONObject();
            param.put("Method", "OnGetLocation");
            // Success sends stateCode as the string "0", while CallBackError sends it as the
            // number -1.
            param.put("stateCode", "0");
            param.put("latitude", location.getLatitude());
            param.put("longitude", location.getLongitude());
            // Location.getAccuracy is the estimated accuracy radius in meters.
            param.put("precision", location.getAccuracy());
            param.put("source", location.getProvider());
            if (ads != null && ads.size() > 0) {
                param.put("countryCode", ads.get(0).getCountryCode());
            }
            Common.SendToUnity(param);
        } catch (Exception ex) {
            Debug.Error(ex.toString());
        }
    }

    /**
     * Reasons sent in this code: "405" GPS disabled, "-1" permission not requested, "404" no fix
     * or timeout; MyLocationListener adds "1" and "2" for disabled providers.
     */
    public static void CallBackError(String reason) {
        try {
            JSONObject param = new JSONObject();
            param.put("Method", "OnGetLocation");
            param.put("stateCode", -1);
            param.put("reason", reason);
            Common.SendToUnity(param);
        } catch (Exception ex) {
            Debug.Error(ex.toString());
        }
    }

    // 移除定位请求
    public static void remove() {
        // Updates are removed only when the coarse location permission is not denied.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(MULTI_PERMISSIONS[0]) ==
                        PackageManager.PERMISSION_DENIED)) {
            return;
        }
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            // Clearing the field lets the next getLocation register a new listener instead of
            // stopping at its pending check.
            locationListener = null;
        }
    }

    public static void removeTimer() {
        if (timer != null) {
            // Cancelling stops the pending timeout so it cannot send "404" after a fix has already
            // been reported.
            timer.cancel();
            timer = null;
        }
    }
}
