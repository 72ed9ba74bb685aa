/*
 * Turns battery broadcasts into a JSON message with Method "OnBatteryChange" and passes it to
 * Common.SendToUnity. A change broadcast carries level, scale and status from its extras, a low
 * broadcast carries only status 6 and an okay broadcast only status 7. Any other action still
 * sends a message holding just the Method field.
 */
package com.garrenia.nativetoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.dradelin.Common.Common;
import com.dradelin.util.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Method", "OnBatteryChange");

            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                // Missing extras read as -1; the charge fraction is level divided by scale, e.g.
                // level 45 with scale 100 is 45%.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                obj.put("level", level);
                obj.put("scale", scale);
                obj.put("status", status);
            } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {
                obj.put("status", 6);
            } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {
                obj.put("status", 7);
            }
            Common.SendToUnity(obj);
        } catch (JSONException e) {
            Debug.Warning(e.getMessage());
        }
    }
}
