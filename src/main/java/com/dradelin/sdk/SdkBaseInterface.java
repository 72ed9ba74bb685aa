package com.dradelin.sdk;

import android.content.Intent;

/**
 * Lifecycle callbacks forwarded from the host activity, followed by SDK calls that each take their
 * parameters as one JSON string.
 */
public interface SdkBaseInterface {
    void onCreate();                // on create
    void onDestroy();            // on destroy
    void onPause();                // on pause
    void onResume();            // on resume
    void onStop();                // on stop
    void onNewIntent(Intent intent);// on new intent
    void onRestart();            // on restart
    void onActivityResult(int requestCode, int resultCode, Intent data);// on activity result

    int Init(String jsonParam);
    void Login(String jsonParam);
    void Logout(String jsonParam);
    void Pay(String jsonParam);
    void SubmitExtendData(String jsonParam);
    void ExitGame(String jsonParam);
    void CreateFloatButton(String jsonParam);
    void DestoryFloatButton(String jsonParam);
    void Contact(String jsonParam);
}
