// Stand-in for the Facebook SDK's FacebookDialogBase: hands content to the Facebook or Messenger app for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public abstract class FacebookDialogBase {
    public static final String ACTION_PLATFORM_ACTIVITY = "com.facebook.platform.PLATFORM_ACTIVITY";
    // Result extra the app sends back with an error text.
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;
    private final int requestCode;
    private final String appPackage;

    FacebookDialogBase(Activity activity, int requestCode, String appPackage) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.appPackage = appPackage;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    // Opens the app's share screen with the content's values as extras.
    public void show(ShareContent content) {
        // Always sends the intent to the app itself, and Android throws ActivityNotFoundException
        // if that app is missing; the Facebook SDK's ShareDialog falls back to a web dialog
        // instead.
        Intent intent = new Intent(ACTION_PLATFORM_ACTIVITY).setPackage(appPackage).putExtras(content.toBundle());
        activity.startActivityForResult(intent, requestCode);
    }

    static boolean isInstalled(String appPackage) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
