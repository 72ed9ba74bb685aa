// Stand-in for Google Play Billing's SkuDetailsParams: the product ids to look up.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skusList;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        // The stand-in's catalogue keeps no product types.
        public Builder setType(String type) {
            return this;
        }

        /**
         * Builds even with no type or list set, where Play Billing's builder throws if either is
         * missing.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList);
        }
    }
}
