// Stand-in for Play Billing's BillingFlowParams (com.android.billingclient.api), with its ProductDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productDetailsParamsList = productDetailsParamsList;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * An empty product list is accepted here, and launchBillingFlow then answers it with
         * DEVELOPER_ERROR; Play Billing's build throws IllegalArgumentException when no product
         * details are given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(productDetailsParamsList, obfuscatedAccountId, obfuscatedProfileId);
        }
    }

    /**
     * One product of the flow.
     */
    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
