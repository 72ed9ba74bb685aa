/*
 * Turns Wi-Fi broadcasts into JSON messages for Unity, all under the method name OnWifiChange. A
 * switch-state change sends the new WifiManager state as status; a signal-strength change sends
 * level and scale. Other actions send nothing, and any exception is logged as a warning.
 */
package com.garrenia.nativetoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dradelin.Common.Common;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;

import org.json.JSONObject;

public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            //检查wifi开关状态是否改变
            if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
            {
                // A missing state extra is read as WIFI_STATE_DISABLED.
                int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED); // 获取额外数据
                JSONObject obj = new JSONObject();
                obj.put("Method", "OnWifiChange");
                obj.put("status", status);
                //发送到Unity
                Common.SendToUnity(obj);
            }
            //检查wifi信号强度
            else if(action.equals(WifiManager.RSSI_CHANGED_ACTION))
            {
                JSONObject obj = new JSONObject();
                obj.put("Method", "OnWifiChange");

                // Strength is read through the application context rather than the receiver's
                // context.
                obj.put("level", getStrength(AidianApplication.getContext()));
                // Tells the receiver that level runs from 0 to 9.
                obj.put("scale", 10);
                Common.SendToUnity(obj);
            }
        } catch (Exception e) {
            Debug.Warning(e.getMessage());
        }
    }

    public int getStrength(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // A null BSSID means no access point is connected, and that case returns 0, the same value
        // as the weakest level.
        if(info.getBSSID() != null){
            // With 10 levels, calculateSignalLevel maps the RSSI to a value from 0 to 9.
            int Level = WifiManager.calculateSignalLevel(info.getRssi(), 10);
            return Level;
        }
        return 0;
    }
}
