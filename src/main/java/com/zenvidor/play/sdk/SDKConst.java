/*
 * Constants for the SDK; FPsdk uses GoogleLoginId as its sign-in request code.
 */
package com.zenvidor.play.sdk;

public class SDKConst {
    public static final String ShareId = "YOUR_SHARE_APP_ID";

    public static final String LineChannel = "YOUR_LINE_CHANNEL_ID";

    public static final int GoogleLoginId = 6170;

}
