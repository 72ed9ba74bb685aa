/*
 * Picks the SDK implementation at start-up by reflecting on the manifest meta-data, then mirrors
 * each lifecycle callback to it after the Unity player's own handling. Activity results go first
 * to Share's Facebook callback manager, then to the SDK. The location permission result is
 * answered through LocationUtils. The SDK and the current activity are reachable statically, so
 * code called from Unity needs no instance.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dradelin.sdk.SdkBase;
import com.dradelin.social.Share;
import com.dradelin.util.Debug;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher. It creates the SDK named by the manifest's "sdk_class" meta-data and forwards the
 * lifecycle to it; Unity reaches the SDK through getSdk().
 */
public class MainActivity extends UnityPlayerActivity {
    /**
     * Static, so each new onCreate replaces it; null until the first onCreate.
     */
    private static SdkBase sdk;

    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    public static SdkBase getSdk() {
        return sdk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = createSdk();
        // Assigned before its onCreate, so code the SDK triggers can already reach it through
        // getSdk.
        sdk.onCreate();
    }

    // SdkBase serves when the meta-data names no class.
    private SdkBase createSdk() {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData == null ? null : metaData.getString("sdk_class");
            if (name != null) {
                // The class needs a public no-argument constructor and must extend SdkBase; any
                // failure, a failed cast included, is logged and falls back to the base class.
                return (SdkBase) Class.forName(name).getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            Debug.Error(e.toString());
        }
        return new SdkBase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of Share's Facebook dialogs must reach its callback manager.
        if (Share.callbackManager != null) {
            Share.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request is handled; other codes end after super.
        if (requestCode != LocationUtils.REQUEST_PERMISSION_CODE) {
            return;
        }
        // Only the first permission's result decides.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationUtils.getInstance(this).getLocation();
        } else {
            // Reports -1 through LocationUtils' error callback.
            LocationUtils.CallBackError("-1");
            // Once the system shows no rationale any more, getLocation stops asking.
            if (!shouldShowRequestPermissionRationale(LocationUtils.MULTI_PERMISSIONS[0])) {
                // The flag is stored under key Location in the private PermissionNotAskRecord
                // preferences.
                getSharedPreferences("PermissionNotAskRecord", MODE_PRIVATE).edit().putBoolean("Location", true).apply();
            }
        }
    }
}
