// Stand-in for the LiveChat in-app chat library's ChatWindowConfiguration: chat settings carried in a Bundle.
package com.livechatinc.inappchat;

import android.os.Bundle;

import java.util.Map;

public class ChatWindowConfiguration {
    public static final String KEY_LICENCE_NUMBER = "KEY_LICENCE_NUMBER";
    public static final String KEY_GROUP_ID = "KEY_GROUP_ID";
    public static final String KEY_VISITOR_NAME = "KEY_VISITOR_NAME";
    public static final String KEY_VISITOR_EMAIL = "KEY_VISITOR_EMAIL";
    // A nested Bundle of the custom fields, label to value.
    public static final String KEY_CUSTOM_PARAMS = "KEY_CUSTOM_PARAMS";

    private final Bundle bundle = new Bundle();

    public ChatWindowConfiguration(String licenceNumber, String groupId, String visitorName, String visitorEmail,
                                   Map<String, String> customParams) {
        bundle.putString(KEY_LICENCE_NUMBER, licenceNumber);
        bundle.putString(KEY_GROUP_ID, groupId);
        bundle.putString(KEY_VISITOR_NAME, visitorName);
        bundle.putString(KEY_VISITOR_EMAIL, visitorEmail);
        Bundle params = new Bundle();
        for (Map.Entry<String, String> param : customParams.entrySet()) {
            params.putString(param.getKey(), param.getValue());
        }
        bundle.putBundle(KEY_CUSTOM_PARAMS, params);
    }

    public Bundle asBundle() {
        return new Bundle(bundle);
    }
}
