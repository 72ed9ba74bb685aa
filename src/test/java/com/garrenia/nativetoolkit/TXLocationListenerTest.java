/*
 * Requests a Tencent location twice and checks the two OnGetLocation messages sent to Unity. The
 * first request comes before any network fix exists and answers with stateCode "404". The second
 * comes after a fix is planted in the shadow LocationManager and answers with stateCode "0" and
 * its coordinates. The main looper is idled after each request so that posted callbacks have run
 * before the captured messages are read.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.*;
import android.os.Looper;
import com.tencent.map.geolocation.TencentLocationManager;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TXLocationListenerTest {
    @Test
    public void tencentLocationSendsFixOrError() throws Exception {
        UnityMessages.capture();
        // Its singleton keeps an earlier test's app
        UnityMessages.setStatic(TencentLocationManager.class, "instance", null);
        // MainActivity is set up first; its application context gives the LocationManager whose
        // shadow receives the fix.
        Context app = Robolectric.buildActivity(MainActivity.class).setup().get().getApplicationContext();
        NativeToolKitCtr.getTXLocation();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        // Planting the fix between the two requests is what makes the first answer the error and
        // the second the 22.5/114.1 fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        NativeToolKitCtr.getTXLocation();
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> sent = UnityMessages.json("OnGetLocation");
        assertEquals(2, sent.size());
        assertEquals("404", sent.get(0).get("stateCode"));
        JSONObject found = sent.get(1);
        assertEquals("0", found.get("stateCode"));
        assertEquals(22.5, found.getDouble("latitude"), 1e-9);
        assertEquals(114.1, found.getDouble("longitude"), 1e-9);
    }
}
