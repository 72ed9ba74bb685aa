/*
 * Builds a chat URL from the intent extras and shows it in a full-screen WebView. The licence,
 * group, visitor name and email become query fields, and the custom parameters are packed into one
 * field.
 */
package com.dradelin.social;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.livechatinc.inappchat.ChatWindowConfiguration;

/**
 * Shows the live chat of the ChatWindowConfiguration in the extras. Back closes it, and the
 * caller then gets the result for its request code.
 */
public class LiveChatWindowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras and their custom-parameter bundle are read without null checks, so the
        // starting intent must carry both.
        Bundle extras = getIntent().getExtras();

        // Custom fields as "key=value&key2=value2", each part encoded, then encoded whole below.
        Bundle customParams = extras.getBundle(ChatWindowConfiguration.KEY_CUSTOM_PARAMS);
        StringBuilder params = new StringBuilder();
        for (String key : customParams.keySet()) {
            if (params.length() > 0) {
                params.append('&');
            }
            // Values are read as strings; two entries a and b come out as a=..&b=.. with each side
            // encoded, in the bundle's own key order.
            params.append(Share.urlEncode(key)).append('=').append(Share.urlEncode(customParams.getString(key)));
        }

        String url = "https://secure.livechatinc.com/licence/"
                + Share.urlEncode(extras.getString(ChatWindowConfiguration.KEY_LICENCE_NUMBER))
                + "/v2/open_chat.cgi?group=" + Share.urlEncode(extras.getString(ChatWindowConfiguration.KEY_GROUP_ID))
                + "&name=" + Share.urlEncode(extras.getString(ChatWindowConfiguration.KEY_VISITOR_NAME))
                + "&email=" + Share.urlEncode(extras.getString(ChatWindowConfiguration.KEY_VISITOR_EMAIL))
                + "&params=" + Share.urlEncode(params.toString());

        WebView webView = new WebView(this);
        // Both settings are applied before loadUrl, so the first page load already runs with
        // scripts and DOM storage available.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Keeps the chat page's redirects inside this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
    }
}
