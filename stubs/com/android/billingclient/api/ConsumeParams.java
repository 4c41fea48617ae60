// Stand-in for Google Play Billing (com.android.billingclient.api). The served billing library
// needs the Play billing service, which is not rebuilt here: it answers every connection with 3,
// billing unavailable. The stand-in service lives in BillingClient.
package com.android.billingclient.api;

public final class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * A null token is accepted in this stub, unlike Play Billing, which throws; consumeAsync
         * then answers ITEM_NOT_OWNED.
         */
        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
