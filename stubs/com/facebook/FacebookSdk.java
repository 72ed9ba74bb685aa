// Stand-in for the Facebook SDK's FacebookSdk: remembers the application context it was initialised with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Gives null before sdkInitialize, where the Facebook SDK throws.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
