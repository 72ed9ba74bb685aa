// Stand-in for the Facebook SDK's MessageDialog: shares through the Messenger app.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public class MessageDialog extends FacebookDialogBase {
    public static final String APP_PACKAGE = "com.facebook.orca";

    public MessageDialog(Activity activity) {
        super(activity, 64208, APP_PACKAGE);
    }

    /**
     * Ignores contentType and checks only for the Messenger app; the Facebook SDK's canShow also
     * depends on the content type.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return isInstalled(APP_PACKAGE);
    }
}
