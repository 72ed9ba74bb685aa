// Stand-in for Google Play Billing's BillingClient: a local catalogue and purchase record, no store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    // One store per process. It keeps no product types, so the skuType arguments select nothing.
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private static boolean paying;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real builder uses it to reach the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while the real call turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // Test hook: puts a product in the store's catalogue.
    public static void addTestProduct(String id, String price, String currency, long micros) {
        catalogue.put(id, new SkuDetails(id, price, currency, micros));
    }

    // Test hook: when true, purchases of catalogue products are paid; otherwise the buyer cancels.
    public static void setTestPaying(boolean pay) {
        paying = pay;
    }

    // Test hook: empties the catalogue, owned purchases and history, and stops paying.
    public static void resetTestStore() {
        catalogue.clear();
        owned.clear();
        history.clear();
        paying = false;
    }

    /**
     * Always reports OK on the next main-looper turn, whereas the real client connects to the Play
     * Store service and can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                found.add(catalogue.get(sku));
            }
        }
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * Returns whether the flow could start; its outcome goes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Shows no purchase screen, unlike the real client: the outcome is decided at once from
        // the catalogue and the paying flag.
        String sku = params.skuDetails.getSku();
        int code = !catalogue.containsKey(sku) ? BillingResponseCode.ITEM_UNAVAILABLE
                : paying ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = code == BillingResponseCode.OK ? List.of(buy(sku)) : null;
        mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(code), purchases));
        return new BillingResult(code == BillingResponseCode.ITEM_UNAVAILABLE ? code : BillingResponseCode.OK);
    }

    private static Purchase buy(String sku) {
        try {
            String json = new JSONObject()
                    .put("productId", sku)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .toString();
            // Real signatures come from Google Play's signing key; here the signature is only the
            // hex hash of the JSON.
            String signature = Integer.toHexString(json.hashCode());
            Purchase purchase = new Purchase(json, signature);
            owned.put(purchase.getPurchaseToken(), purchase);
            history.add(new PurchaseHistoryRecord(json));
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.getPurchaseToken();
        BillingResult result = new BillingResult(owned.remove(token) != null
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> consumeListener.onConsumeResponse(result, token));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>(owned.values());
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> list = new ArrayList<>(history);
        mainHandler.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), list));
    }
}
