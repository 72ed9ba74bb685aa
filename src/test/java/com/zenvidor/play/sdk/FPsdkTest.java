/*
 * Tests FPsdk's Google sign-in and in-app purchase paths against the process-wide BillingClient
 * store. Every reply is read back from captured stdout. Each test clears the remembered account
 * and store, builds MainActivity and takes FPsdk from MainActivity.getSdk(). Billing answers are
 * posted to the main looper, so idle() must follow a call before its messages are read. capture()
 * is called again before a step whose messages alone should be counted.
 */
package com.zenvidor.play.sdk;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.UnityMessages;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FPsdkTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing GoogleSignIn's static lastAccount makes each test start signed out, whatever an
        // earlier test did.
        UnityMessages.setStatic(GoogleSignIn.class, "lastAccount", null);
        // The store is static and outlives tests, so it is emptied, paying is switched off and
        // only coin_100 at $1.99 (1990000 micros) is listed.
        BillingClient.resetTestStore();
        BillingClient.addTestProduct("coin_100", "$1.99", "USD", 1990000);
        UnityMessages.capture();
    }

    private FPsdk start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return (FPsdk) MainActivity.getSdk();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the sign-in screen. A null email answers RESULT_CANCELED with no data; otherwise
     * RESULT_OK with the account name. Returns the token of the latest GoogleLoginCallback, or
     * null when none was sent.
     */
    private String signIn(FPsdk sdk, String email) throws Exception {
        sdk.googleLogin();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SDKConst.GoogleLoginId, screen.requestCode);
        Intent data = email == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        shadowOf(activity).receiveResult(screen.intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
        List<JSONObject> ok = UnityMessages.json("GoogleLoginCallback");
        return ok.isEmpty() ? null : ok.get(ok.size() - 1).getString("token");
    }

    /**
     * Recaptures first so exactly the one IAP message of this purchase is counted; any other count
     * fails the test.
     */
    private JSONObject buy(FPsdk sdk, String order) throws Exception {
        UnityMessages.capture();
        sdk.initiatePurchaseFlow(order);
        idle();
        List<JSONObject> iap = UnityMessages.json("IAP");
        assertEquals(1, iap.size());
        return iap.get(0);
    }

    /**
     * Starts billing with a JSON array of product ids, then idles so the posted connection and
     * product query complete.
     */
    private FPsdk startIAP(String products) {
        FPsdk sdk = start();
        sdk.initIAP(products, "key");
        idle();
        return sdk;
    }

    @Test
    public void signInOpensScreenThenRemembersAccount() throws Exception {
        FPsdk sdk = start();
        String token = signIn(sdk, "player@example.com");
        // The token decodes as URL-safe Base64 into JSON claims holding the email and audience.
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
        assertEquals("player@example.com", claims.getString("email"));
        assertEquals("YOUR_SERVER_CLIENT_ID", claims.getString("aud"));

        UnityMessages.capture();
        sdk.googleLogin();
        // A second login opens no screen and answers with the same token, so the account was
        // remembered.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(token, UnityMessages.json("GoogleLoginCallback").get(0).getString("token"));
    }

    @Test
    public void cancelledSignInReportsFail() throws Exception {
        assertNull(signIn(start(), null));
        List<JSONObject> fail = UnityMessages.json("GoogleLoginFail");
        assertEquals(1, fail.size());
        // A cancelled screen yields one GoogleLoginFail with error 12501.
        assertEquals(12501, fail.get(0).getInt("error"));
    }

    @Test
    public void logoutOnlyAfterLogin() throws Exception {
        FPsdk sdk = start();
        // Logout before any login sends no message at all.
        sdk.googleLogout();
        idle();
        assertTrue(UnityMessages.all().isEmpty());

        signIn(sdk, "player@example.com");
        sdk.googleLogout();
        idle();
        // After a real login, logout reports state 1 and forgets the account, so the next login
        // opens the screen again.
        assertEquals(1, UnityMessages.json("GoogleLogoutCallback").get(0).getInt("state"));
        sdk.googleLogin();
        assertEquals(SDKConst.GoogleLoginId, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void listBuyAndConsume() throws Exception {
        BillingClient.addTestProduct("coin_500", "$4.99", "USD", 4990000);
        // gem is not in the catalogue, so ProductList holds only coin_100 and coin_500, in request
        // order.
        FPsdk sdk = startIAP("[\"coin_100\",\"gem\",\"coin_500\"]");
        JSONObject list = UnityMessages.json("ProductList").get(0);
        assertEquals("0", list.getString("stateCode"));
        JSONArray data = list.getJSONArray("dataList");
        assertEquals(2, data.length());
        JSONObject first = data.getJSONObject(0);
        assertEquals("coin_100", first.getString("productID"));
        assertEquals("$1.99", first.getString("price"));
        assertEquals("USD", first.getString("currencyCode"));
        assertEquals(1990000, first.getLong("priceAmountMicros"));
        assertEquals("coin_500", data.getJSONObject(1).getString("productID"));

        BillingClient.setTestPaying(true);
        JSONObject iap = buy(sdk, "{\"productID\":\"coin_100\",\"skuType\":0}");
        assertEquals("0", iap.getString("stateCode"));
        String purchase = iap.getString("purchase");
        assertEquals("coin_100", new JSONObject(purchase).getString("productId"));
        // The signature is the hex hashCode of the purchase JSON, matching how the store signs
        // purchases here.
        assertEquals(Integer.toHexString(purchase.hashCode()), iap.getString("signature"));
        assertEquals(1, iap.getInt("purchaseState"));

        String token = new JSONObject(purchase).getString("purchaseToken");
        // Consuming by the "token" key echoes that token back with result 0.
        sdk.consumeProduct(new JSONObject().put("token", token).toString());
        idle();
        JSONObject consumed = UnityMessages.json("IAPConsume").get(0);
        assertEquals("0", consumed.getString("stateCode"));
        assertEquals(token, consumed.getString("token"));
        assertEquals(0, consumed.getInt("result"));
    }

    @Test
    public void initIAPWithoutListedProductsSendsNothing() {
        // An unlisted product and a malformed array (missing "]") each send nothing and throw
        // nothing out of initIAP.
        startIAP("[\"gem\"]");
        startIAP("[\"coin_100\"");
        assertTrue(UnityMessages.all().isEmpty());
    }

    @Test
    public void purchaseUnknownAndUnpaid() throws Exception {
        FPsdk sdk = startIAP("[]");
        // An unknown product reports stateCode "-1" with result 4.
        JSONObject unknown = buy(sdk, "{\"productID\":\"gem\",\"skuType\":0}");
        assertEquals("-1", unknown.getString("stateCode"));
        assertEquals(4, unknown.getInt("result"));
        // With paying off, the buyer cancels and stateCode is "1"; skuType given as the string "0"
        // is still accepted.
        assertEquals("1", buy(sdk, "{\"productID\":\"coin_100\",\"skuType\":\"0\"}").getString("stateCode"));
    }

    @Test
    public void consumeByPurchaseTokenUnknownAndMissing() throws Exception {
        FPsdk sdk = startIAP("[]");
        BillingClient.setTestPaying(true);
        String token = new JSONObject(buy(sdk, "{\"productID\":\"coin_100\",\"skuType\":0}")
                .getString("purchase")).getString("purchaseToken");
        UnityMessages.capture();
        // Three consumes: by "purchaseToken" (result 0), by an unowned token (result 8), and with
        // no token, which sends nothing. That leaves two IAPConsume messages.
        sdk.consumeProduct(new JSONObject().put("purchaseToken", token).toString());
        sdk.consumeProduct("{\"token\":\"nope\"}");
        sdk.consumeProduct("{}");
        idle();
        List<JSONObject> consumed = UnityMessages.json("IAPConsume");
        assertEquals(2, consumed.size());
        assertEquals(token, consumed.get(0).getString("token"));
        assertEquals(0, consumed.get(0).getInt("result"));
        assertEquals("nope", consumed.get(1).getString("token"));
        assertEquals(8, consumed.get(1).getInt("result"));
    }

    @Test
    public void callsBeforeInitIAPOrWithoutFieldsDoNothing() throws Exception {
        BillingClient.setTestPaying(true);
        // The purchase is made on an earlier activity. The static store keeps it owned for the
        // fresh FPsdk that never called initIAP.
        String token = new JSONObject(buy(startIAP("[]"), "{\"productID\":\"coin_100\",\"skuType\":0}")
                .getString("purchase")).getString("purchaseToken");
        FPsdk sdk = start();
        UnityMessages.capture();
        // Before initIAP, resume, purchase, consume and refresh all stay silent even though a
        // purchase is owned.
        controller.pause().resume();
        sdk.initiatePurchaseFlow("{\"productID\":\"coin_100\",\"skuType\":0}");
        sdk.consumeProduct(new JSONObject().put("token", token).toString());
        sdk.refreshLocalPurchases();
        idle();
        assertTrue(UnityMessages.all().isEmpty());

        sdk.initIAP("[]", "key");
        idle();
        // After initIAP, a purchase request lacking productID or skuType sends nothing.
        sdk.initiatePurchaseFlow("{\"skuType\":0}");
        sdk.initiatePurchaseFlow("{\"productID\":\"coin_100\"}");
        idle();
        assertTrue(UnityMessages.all().isEmpty());
    }

    @Test
    public void resumeAndRefreshReportOwnedPurchase() throws Exception {
        FPsdk sdk = startIAP("[]");
        BillingClient.setTestPaying(true);
        String purchase = buy(sdk, "{\"productID\":\"coin_100\",\"skuType\":0}").getString("purchase");
        UnityMessages.capture();
        // Resume and refreshLocalPurchases each report the still-owned purchase once, giving two
        // identical IAP reports.
        controller.pause().resume();
        idle();
        sdk.refreshLocalPurchases();
        idle();
        List<JSONObject> iap = UnityMessages.json("IAP");
        assertEquals(2, iap.size());
        for (JSONObject report : iap) {
            assertEquals("0", report.getString("stateCode"));
            assertEquals(purchase, report.getString("purchase"));
        }
    }
}
