// Stand-in for the Tencent location SDK's TencentLocationManager: answers from Android's last known location.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<TencentLocationListener> listeners = Collections.synchronizedSet(new HashSet<>());

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    // Registers the listener and answers it once on the main thread; 0 means accepted.
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        // The request is ignored, so no further fixes follow at its interval as they would from
        // the Tencent SDK.
        listeners.add(listener);
        mainHandler.post(() -> answer(listener));
        // Always 0 here; the Tencent SDK returns nonzero codes when its setup fails.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    private void answer(TencentLocationListener listener) {
        if (!listeners.contains(listener)) {
            return;
        }
        Location location = lastKnownLocation();
        if (location != null) {
            listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
        } else {
            listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "No last known location");
        }
    }

    // GPS first, then network; a provider without permission gives nothing.
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                // No permission for this provider.
            }
        }
        return null;
    }

    private static class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        public double getLatitude() {
            // Android's WGS84 coordinates pass through unconverted; the Tencent SDK gives GCJ-02
            // by default.
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public float getAccuracy() {
            return location.getAccuracy();
        }

        public String getProvider() {
            return location.getProvider();
        }

        // Android's fix carries no address.
        public String getAddress() {
            return "";
        }
    }
}
