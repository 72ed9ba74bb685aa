/*
 * Default SDK bridge that implements every SdkBaseInterface callback, leaving most lifecycle and
 * account hooks empty so a subclass overrides only what its SDK needs. Pause and resume switch the
 * battery and wifi receivers of NativeToolKitCtr on and off, but only those whose inited flags are
 * set. Contact turns a JSON string into a live chat configuration and opens LiveChatWindowActivity
 * for a result under request code 65478. onActivityResult watches for that same code and reports
 * to Common.SendToUnity that the chat is no longer visible, so the two methods must keep using the
 * same value.
 */
package com.dradelin.sdk;

import android.content.Intent;

import com.dradelin.Common.Common;
import com.dradelin.social.LiveChatWindowActivity;
import com.livechatinc.inappchat.ChatWindowConfiguration;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.NativeToolKitCtr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBase implements SdkBaseInterface {
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Receivers are unregistered here and registered again in onResume, so the two flag checks
     * must stay matched; when a flag was never set, both calls are skipped.
     */
    @Override
    public void onPause() {
        if (NativeToolKitCtr.initedBattery) {
            NativeToolKitCtr.unregistBatteryReceiver();
        }

        if (NativeToolKitCtr.initedWifi) {
            NativeToolKitCtr.unregistWifiReceiver();
        }
    }

    @Override
    public void onResume() {
        if (NativeToolKitCtr.initedBattery) {
            NativeToolKitCtr.registBatteryReceiver();
        }

        if (NativeToolKitCtr.initedWifi) {
            NativeToolKitCtr.registWifiReceiver();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart() {

    }

    /**
     * 65478 must equal the request code that Contact passes to startActivityForResult; any result
     * under that code counts as the chat window closing, whatever resultCode or data hold.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the live chat window was closed
        if (requestCode == 65478) {
            JSONObject info = new JSONObject();
            try {
                info.put("Method", "OnLiveChatVisible");
                info.put("visible", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a put throws, the trace is printed and the partly filled object is still sent.
            Common.SendToUnity(info);
        }
    }

    @Override
    public int Init(String jsonParam) {
        // Does no setup and always returns 0.
        return 0;
    }

    @Override
    public void Login(String jsonParam) {

    }

    @Override
    public void Logout(String jsonParam) {

    }

    @Override
    public void Pay(String jsonParam) {

    }

    @Override
    public void SubmitExtendData(String jsonParam) {

    }

    @Override
    public void ExitGame(String jsonParam) {

    }

    @Override
    public void CreateFloatButton(String jsonParam) {

    }

    @Override
    public void DestoryFloatButton(String jsonParam) {

    }

    /**
     * Expects a JSON object string in which every key is optional; a missing key leaves its field
     * as an empty string. Any exception from parsing or from building the configuration is
     * printed, and then no window opens.
     */
    @Override
    public void Contact(String jsonParam) {
        try {
            JSONObject json = new JSONObject(jsonParam);

            String userName = "";  if (json.has("userName")) userName = json.getString("userName");
            String userId = "";  if (json.has("userId")) userId = json.getString("userId");
            String licenceNumber = "";  if (json.has("licenceNumber")) licenceNumber = json.getString("licenceNumber");
            String groupId = "";  if (json.has("groupId")) groupId = json.getString("groupId");
            // The price key is stored as the recharge amount, which the label below gives in
            // cents.
            String rechargeAmount = "";  if (json.has("price")) rechargeAmount = json.getString("price");
            String promoter = "";  if (json.has("promoter")) promoter = json.getString("promoter");
            String system = "";  if (json.has("systemInfo")) system = json.getString("systemInfo");
            String email = "";  if (json.has("email")) email = json.getString("email");

            // These four values reach the chat as custom pre-chat fields under the labels shown,
            // while name, email, licence and group each go into their own constructor slot.
            Map<String, String> properties = new HashMap<>();
            properties.put("充值(单位:分)", rechargeAmount);
            properties.put("是否推广员", promoter);
            properties.put("系统", system);
            properties.put("玩家ID", userId);

            final ChatWindowConfiguration config =
                    new ChatWindowConfiguration(
                            licenceNumber,  // license number
                            groupId,         // group (department) id
                            userName,       // user's name
                            email,     // user's e-mail address
                            properties   // custom pre-chat fields
                    );


            // runOnUiThread moves the launch onto the activity's UI thread; config is final so the
            // Runnable can capture it.
            MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.getUnityActivity(), LiveChatWindowActivity.class);
                    // The whole configuration travels to LiveChatWindowActivity as intent extras,
                    // through asBundle.
                    intent.putExtras(config.asBundle());
                    // This request code is the one onActivityResult matches to report that the
                    // window closed.
                    MainActivity.getUnityActivity().startActivityForResult(intent, 65478);
                }});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
