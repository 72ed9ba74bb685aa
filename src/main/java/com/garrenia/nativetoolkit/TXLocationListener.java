/*
 * Turns a Tencent location SDK callback into a JSON message with the method name OnGetLocation and
 * sends it to Unity through Common.SendToUnity. On success it carries stateCode "0" with latitude,
 * longitude, accuracy, provider and address; otherwise it carries the SDK error code and reason.
 * Each callback is followed by unregistering the listener, so one registration yields one report.
 */
package com.garrenia.nativetoolkit;

import com.dradelin.Common.Common;
import com.dradelin.util.Debug;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

import org.json.JSONObject;

public class TXLocationListener implements TencentLocationListener {

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Method", "OnGetLocation");
            String msg = "";
            if(error == TencentLocation.ERROR_OK){
                obj.put("stateCode", "0");
                obj.put("latitude", location.getLatitude());
                obj.put("longitude", location.getLongitude());
                obj.put("precision", location.getAccuracy());
                obj.put("source", location.getProvider());
                obj.put("address", location.getAddress());

                msg = "(纬度=" + location.getLatitude() + ",经度=" + location.getLongitude()
                                + ",精度=" + location.getAccuracy() +
                                "), 来源=" + location.getProvider()+ ", 地址=" + location.getAddress();
            }else {
                // The code is turned into a string so stateCode has the same type in both
                // branches.
                obj.put("stateCode", error + "");
                obj.put("reason", reason);
                msg = "定位失败: " + reason;
            }
            Debug.Log(msg);
            Common.SendToUnity(obj);
        } catch (Exception e) {
            Debug.Error(e.toString());
        }
        // Outside the try, so the listener is removed even when building or sending the message
        // throws.
        TencentLocationManager.getInstance(MainActivity.getUnityActivity()).removeUpdates(this);
        Debug.Log("停止定位");
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Debug.Log("{name=" + name + ", new status=" + status + ", desc=" + desc + "}" );
    }

}
