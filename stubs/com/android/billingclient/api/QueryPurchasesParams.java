// Stand-in for Google Play Billing (com.android.billingclient.api). The served billing library
// needs the Play billing service, which is not rebuilt here: it answers every connection with 3,
// billing unavailable. The stand-in service lives in BillingClient.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return productType;
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Builds with no product type set; Play Billing's build throws IllegalArgumentException in
         * that case.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }
    }
}
