// Stand-in for the Facebook SDK's ShareDialog: shares through the Facebook app.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase {
    public static final String APP_PACKAGE = "com.facebook.katana";

    public ShareDialog(Activity activity) {
        super(activity, 64207, APP_PACKAGE);
    }

    /**
     * Ignores contentType and checks only for the Facebook app; the Facebook SDK's canShow also
     * depends on the content type.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return isInstalled(APP_PACKAGE);
    }
}
