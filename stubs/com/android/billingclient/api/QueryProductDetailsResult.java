// Stand-in for Play Billing's QueryProductDetailsResult (com.android.billingclient.api).
package com.android.billingclient.api;

import java.util.List;

/**
 * The products of a query that the store knows; never null, empty when none is known or the
 * query failed.
 */
public final class QueryProductDetailsResult {
    /**
     * No list of unfetched products, unlike Play Billing's getUnfetchedProductList.
     */
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
