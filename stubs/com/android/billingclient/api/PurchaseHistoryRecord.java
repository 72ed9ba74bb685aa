// Stand-in for Google Play Billing's PurchaseHistoryRecord: one past purchase's JSON.
package com.android.billingclient.api;

/**
 * Keeps no signature, unlike Play Billing's record, which has getSignature.
 */
public class PurchaseHistoryRecord {
    private final String originalJson;

    PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
