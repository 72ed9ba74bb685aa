/*
 * Receives updates for the request started by LocationUtils.getLocation and ends that request on
 * the first fix or when any provider is disabled. In both cases it reports through LocationUtils,
 * cancels the timeout and removes the listener. Status changes and enabled providers are only
 * logged.
 */
package com.garrenia.nativetoolkit;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dradelin.util.Debug;

//实现LocationListener监听器接口
public class MyLocationListener implements LocationListener {

    //位置被改变时激活该函数
    @Override
    public void onLocationChanged(Location loc) {
            LocationUtils.CallBackLocation(loc);
            // Cancelling the timer and removing updates right after sending stops the timeout and
            // later fixes from reporting again.
            LocationUtils.removeTimer();
            LocationUtils.remove();
    }

    //提供者状态改变时激活该函数
    @Override

    public void onStatusChanged(String provider, int status, Bundle extras) {
        Debug.Warning("onStatusChanged :" + provider + " /status:" + status + " /extras:" + extras);

    }

    //某一个提供者启用时会触发该函数
    @Override
    public void onProviderEnabled(String provider) {
        Debug.Warning("onProviderEnabled :" + provider);
    }

    //某一个提供者失效时会触发该函数
    @Override
    public void onProviderDisabled(String provider) {
        // A disabled GPS provider maps to "2", network to "1", and any other provider to "404";
        // the request ends even if another provider could still deliver.
        String state= "404";
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            state="2";

        }else if(LocationManager.NETWORK_PROVIDER.equals(provider))
        {
            state="1";
        }
        LocationUtils.CallBackError(state);
        LocationUtils.removeTimer();
        LocationUtils.remove();
    }
}
