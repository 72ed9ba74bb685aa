/*
 * Sends every native-to-Unity message through one fixed Unity object and method, so the receiving
 * script must dispatch on the payload; the JSONObject overload only serializes first.
 */
package com.dradelin.Common;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Hands JSON messages to Unity. The "Method" field inside names the callback.
 */
public class Common {
    public static final String UNITY_OBJECT = "NativeToolkit";
    public static final String UNITY_METHOD = "OnNativeMessage";

    public static void SendToUnity(String json) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json);
    }

    public static void SendToUnity(JSONObject json) {
        SendToUnity(json.toString());
    }
}
