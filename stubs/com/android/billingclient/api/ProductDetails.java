// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api), one-time products only.
package com.android.billingclient.api;

import java.util.Locale;

/**
 * A product of the store catalogue ({@link PlayStoreStandIn#addProduct}). Its fields are what Gson
 * writes when the SDK hands product details to the game.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    /**
     * The price is always the currency code with two US-format decimals, unlike Play Billing,
     * whose formatted price comes from the store in the user's locale; no getter exposes it here.
     */
    ProductDetails(String productId, String name, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.productType = BillingClient.ProductType.INAPP;
        this.name = name;
        this.oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /**
     * Price of a one-time product, e.g. 990000 micros in "USD" shown as "USD 0.99".
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = String.format(Locale.US, "%s %.2f", priceCurrencyCode, priceAmountMicros / 1000000.0);
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
