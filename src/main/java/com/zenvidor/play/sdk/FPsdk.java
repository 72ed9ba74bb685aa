/*
 * Connects a Unity game to Google Sign-In and Google Play Billing, and reports each outcome to
 * Unity as a JSON message whose "Method" key names the event. onCreate builds the sign-in options,
 * which googleLogin needs. googleLogin either sends a cached token or starts the sign-in activity,
 * whose result arrives in onActivityResult. initIAP creates the billing manager and fetches
 * product details. The purchase, consume and query methods return silently until initIAP has run.
 */
package com.zenvidor.play.sdk;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.pay.util.BillingManager;
import com.dradelin.Common.Common;
import com.dradelin.sdk.SdkBase;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;
import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FPsdk extends SdkBase {
    /**
     * Stays null until googleInit runs from onCreate; googleLogin passes it straight to
     * GoogleSignIn.getClient.
     */
    private GoogleSignInOptions gso = null;
    /**
     * Assigned only by googleLogin, so googleLogout does nothing, and sends Unity nothing, before
     * a login attempt.
     */
    private GoogleSignInClient mGoogleSignInClient = null;

    final private static int Line_REQUEST_CODE = 10000;
    final private static int RC_REQUEST = 10001;
    /**
     * Null until initIAP; every billing entry point checks it and silently returns while it is
     * null.
     */
    private BillingManager billingManager;

    @Override
    public void onCreate() {
        super.onCreate();

        //google init
        googleInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.Warning("sdk -> onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.Warning("sdk -> onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.Warning("sdk -> onResume");

        // Re-queries purchases on every resume; before initIAP this is a no-op.
        queryPurchases();
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.Warning("sdk -> onStop");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.Warning("sdk -> onNewIntent");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Debug.Warning("sdk -> onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results carrying the request code googleLogin uses are handled here; any other code
        // reaches only the base class.
        if (requestCode == SDKConst.GoogleLoginId) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful
                GoogleSignInAccount account = task.getResult(ApiException.class);

                String IDToken = account.getIdToken();

                try {
                    HashMap<String,Object> map = new HashMap<String,Object>();
                    map.put("Method", "GoogleLoginCallback");
                    map.put("token", IDToken);
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(map);
                    Common.SendToUnity(jsonStr);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } catch (ApiException e) {
                // Google Sign In failed, report the status code to Unity
                try {
                    HashMap<String,Object> map = new HashMap<String,Object>();
                    map.put("Method","GoogleLoginFail");
                    // The numeric status code from the sign-in failure is forwarded so Unity can
                    // tell failure kinds apart.
                    map.put("error", e.getStatusCode());

                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(map);
                    Common.SendToUnity(jsonStr);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    public void Share(String token) {
    }


    @Override
    public void Login(String token) {
        super.Login(token);

    }

    @Override
    public void Logout(String token){
        super.Logout(token);
    }

    /**
     * Finds the "server_client_id" string resource by name at runtime, then asks for an ID token
     * for that client plus the user's email. googleLogin depends on this having run first.
     */
    public void googleInit(){
        // Configure Google Sign In
        int serverClientId = Util.getId(AidianApplication.getContext(), "string", "server_client_id");
        String Client_ID = AidianApplication.getContext().getString(serverClientId);
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Client_ID)
                .requestEmail()
                .build();
    }

    public void googleLogin(){
        // 定義Google登入
        mGoogleSignInClient = GoogleSignIn.getClient(MainActivity.getUnityActivity(), gso);

        //判斷是否登入過
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.getUnityActivity());
        if (account != null) {
            String tokenVal = account.getIdToken();
            boolean isExpired = account.isExpired();
            // An expired cached account needs the interactive flow, whose result comes back
            // through onActivityResult. An unexpired one sends its token straight to Unity without
            // opening any screen.
            if (isExpired){
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                MainActivity.getUnityActivity().startActivityForResult(signInIntent, SDKConst.GoogleLoginId);
            } else{
                try {
                    HashMap<String,Object> map = new HashMap<String,Object>();
                    map.put("Method", "GoogleLoginCallback");
                    map.put("token", tokenVal);
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(map);
                    Common.SendToUnity(jsonStr);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        } else{
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            MainActivity.getUnityActivity().startActivityForResult(signInIntent, SDKConst.GoogleLoginId);
        }
    }

    public void googleLogout(){
        if(mGoogleSignInClient != null){
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(MainActivity.getUnityActivity(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            try {
                                HashMap<String,Object> map = new HashMap<String,Object>();
                                map.put("Method", "GoogleLogoutCallback");
                                // onComplete runs whether sign-out succeeded or failed, and the
                                // task is not inspected, so Unity receives state 1 in both cases.
                                map.put("state", 1);
                                Gson gson = new Gson();
                                String jsonStr = gson.toJson(map);
                                Common.SendToUnity(jsonStr);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * productIDJson must be a JSON array of product id strings, for example ["gem_100","gem_500"],
     * which becomes a two-item query list once billing setup finishes.
     */
    public void initIAP(final String productIDJson, String base64Key){
        // Declared before the manager is built so the setup callback can hand it to the details
        // query.
        final SkuDetailsResponseListener detailListener = new SkuDetailsResponseListener(){
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
                try {
                    // A null or empty details list sends nothing to Unity, so Unity receives no
                    // ProductList message at all.
                    if(skuDetailsList != null && skuDetailsList.size() > 0){
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        map.put("Method", "ProductList");
                        map.put("stateCode", "0");
                        List<ProductData> list = new ArrayList<>();
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            SkuDetails skuDetail = skuDetailsList.get(i);
                            // Each entry carries the sku, the formatted price, the currency code
                            // and the price in micros, where one unit is 1,000,000 micros; a 1.99
                            // price arrives as 1990000.
                            ProductData pData = new ProductData(skuDetail.getSku(),
                                    skuDetail.getPrice(),
                                    skuDetail.getPriceCurrencyCode(),
                                    skuDetail.getPriceAmountMicros());
                            list.add(pData);
                        }
                        map.put("dataList", list);
                        Gson gson = new Gson();
                        String jsonStr = gson.toJson(map);
                        Common.SendToUnity(jsonStr);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        billingManager = new BillingManager(MainActivity.getUnityActivity(), new BillingManager.BillingUpdatesListener(){
            @Override
            public void onBillingClientSetupFinished(){
                try {
                    // Malformed JSON throws here, and the catch only prints it, so no query is
                    // made and Unity hears nothing.
                    JSONArray jArray = new JSONArray(productIDJson);
                    List<String> productIDList = new ArrayList<>();
                    for(int i=0; i<jArray.length(); i++){
                        productIDList.add(jArray.getString(i));
                    }
                    // Every id is queried as an in-app product, so subscription details are never
                    // requested here.
                    billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIDList, detailListener);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases){
                try {
                    // stateCode tells Unity the outcome: "0" for success, "1" for a user cancel,
                    // "-1" for any other code, which is also sent as "result".
                    if (resultCode == BillingClient.BillingResponseCode.OK) {
                        // A successful update with an empty purchase list sends no message.
                        if(purchases.size() > 0){
                            /*
                * purchase:訂單內容
                * signature:簽名
                * purchaseState：訂單狀態
                * */
                            JSONObject json = new JSONObject();
                            json.put("Method", "IAP");
                            json.put("stateCode", "0");
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase itemObj = purchases.get(i);

                                json.put("purchase", itemObj.getOriginalJson());
                                json.put("signature", itemObj.getSignature());
                                json.put("purchaseState", itemObj.getPurchaseState());
                            }
                            // The JSONObject itself is passed here, rather than a Gson string as
                            // in the sign-in messages.
                            Common.SendToUnity(json);
                        }
                    } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // Handle an error caused by a user cancelling the purchase flow.
                        JSONObject json = new JSONObject();
                        json.put("Method", "IAP");
                        json.put("stateCode", "1");
                        Common.SendToUnity(json);
                    } else {
                        // Handle any other error codes.
                        JSONObject json = new JSONObject();
                        json.put("Method", "IAP");
                        json.put("stateCode", "-1");
                        json.put("result", resultCode);
                        Common.SendToUnity(json);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onConsumeFinished(String token, BillingResult result) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("Method", "IAPConsume");
                    // stateCode is always "0" for consume messages; whether the consume worked is
                    // carried only in the "result" response code.
                    json.put("stateCode", "0");
                    json.put("token", token);
                    json.put("result", result.getResponseCode());
                    Common.SendToUnity(json);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }
    public void consumeProduct(String orderInfo){
        // Returns without effect before initIAP or when no order text is given.
        if (billingManager == null || orderInfo == null || orderInfo == "") {
            return;
        }
        try {
            JSONObject json = new JSONObject(orderInfo);
            // Reads "token" first and falls back to "purchaseToken"; for {"purchaseToken":"abc"}
            // the token is "abc", and with neither key optString yields an empty string.
            String token = json.optString("token", json.optString("purchaseToken"));
            // Without a token nothing is consumed, and only an error log records it.
            if (token == null || token == "") {
                Debug.Error("java找不到token字段，无法消费该商品");
                return;
            }
            billingManager.consumeAsync(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void initiatePurchaseFlow(String orderInfo){
        if(billingManager == null || orderInfo == null || orderInfo == ""){
            return;
        }
        try {
            JSONObject json = new JSONObject(orderInfo);
            // Both fields are required; an order missing either one is logged and dropped.
            if(!json.has("productID") || !json.has("skuType")){
                Debug.Error("java找不到productID/skuType字段，无法购买该商品");
                return;
            }
            String skuType = BillingClient.SkuType.INAPP;
            // The value is compared as text, so a skuType of 0 or "0" selects an in-app product
            // and any other value, such as 1, selects a subscription.
            if (!"0".equals(json.get("skuType").toString())){
                skuType = BillingClient.SkuType.SUBS;
            }
            billingManager.initiatePurchaseFlow(json.get("productID").toString(), skuType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void queryPurchases(){
        if(billingManager != null){
            billingManager.queryPurchases();
        }
    }
    /**
     * Queries purchase history instead of current purchases; a no-op before initIAP.
     */
    public void refreshLocalPurchases(){
        if(billingManager != null) {
            billingManager.queryPurchaseHistoryAsync();
        }
    }
}
