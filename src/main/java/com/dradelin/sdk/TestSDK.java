/*
 * Logging subclass of SdkBase. Each lifecycle override first runs the base behaviour, such as the
 * receiver toggling on pause and resume and the chat-closed report on activity result. It then
 * writes a warning through Debug naming that callback. Account, payment and contact methods are
 * inherited unchanged.
 */
package com.dradelin.sdk;

import android.content.Intent;

import com.dradelin.util.Debug;

public class TestSDK extends SdkBase {

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.Warning("TestSDK -> onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.Warning("TestSDK -> onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.Warning("TestSDK -> onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.Warning("TestSDK -> onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.Warning("TestSDK -> onStop");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.Warning("TestSDK -> onNewIntent");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Debug.Warning("TestSDK -> onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.Warning("TestSDK -> onActivityResult");
    }
}
