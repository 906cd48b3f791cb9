// Stand-in for Play Billing's PendingPurchasesParams (com.android.billingclient.api). The stand-in
// accepts pending one-time purchases whatever is set here.
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            return this;
        }

        /**
         * The stub builds without enableOneTimeProducts; Play Billing's build throws
         * IllegalArgumentException in that case.
         */
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
