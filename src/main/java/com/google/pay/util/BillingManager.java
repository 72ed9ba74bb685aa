/*
 * Owns one BillingClient per instance, connects at construction and tells the listener only when
 * setup succeeds. Results from the purchase screen and from purchase queries all pass through
 * reportPurchases. The listener therefore sees one onPurchasesUpdated path, with a response code
 * and never a null list. Buying is two steps, a details lookup and then the billing flow, and
 * consumption reports the token back. Calls made before setup has finished reach a client that is
 * not yet connected.
 */
package com.google.pay.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps a BillingClient and hands its answers to a BillingUpdatesListener.
 */
public class BillingManager {
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);

        void onConsumeFinished(String token, BillingResult result);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this::reportPurchases)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(result -> {
            // A failed connection produces no callback at all.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.onBillingClientSetupFinished();
            }
        });
    }

    public void querySkuDetailsAsync(String itemType, List<String> skus, SkuDetailsResponseListener detailsListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(itemType).build();
        billingClient.querySkuDetailsAsync(params, detailsListener);
    }

    /**
     * Looks the product up, then opens the purchase screen. The outcome arrives in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(String skuId, String skuType) {
        querySkuDetailsAsync(skuType, Collections.singletonList(skuId), (result, details) -> {
            if (details == null || details.isEmpty()) {
                int code = result.getResponseCode();
                // An OK answer with no product, such as an unknown SKU, becomes ITEM_UNAVAILABLE;
                // any error code passes through unchanged, always with an empty list.
                listener.onPurchasesUpdated(code == BillingClient.BillingResponseCode.OK
                        ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : code, new ArrayList<>());
                return;
            }
            // Only one SKU was asked for, so the first details entry is that SKU.
            billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
        });
    }

    public void consumeAsync(String token) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                (result, purchaseToken) -> listener.onConsumeFinished(purchaseToken, result));
    }

    public void queryPurchases() {
        // Only in-app products are queried; subscriptions are not reported.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::reportPurchases);
    }

    /**
     * Asking for the history refreshes the store's local record; the owned purchases are reported after.
     */
    public void queryPurchaseHistoryAsync() {
        // The history result and its code are ignored; the owned-purchases query runs either way.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (result, records) -> queryPurchases());
    }

    private void reportPurchases(BillingResult result, List<Purchase> purchases) {
        listener.onPurchasesUpdated(result.getResponseCode(), purchases == null ? new ArrayList<>() : purchases);
    }
}
