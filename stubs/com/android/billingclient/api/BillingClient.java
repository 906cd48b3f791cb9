// Stand-in for Play Billing's BillingClient (com.android.billingclient.api). It answers from
// PlayStoreStandIn and delivers every result on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects at once (OK). Product queries answer the catalogue's products among the requested ids;
 * purchase queries answer the unconsumed purchases; a purchase flow ends as PlayStoreStandIn
 * says (unpaid unless approved) through the PurchasesUpdatedListener; consume removes the
 * purchase. Calls made while not connected answer SERVICE_DISCONNECTED.
 */
public final class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;
    private volatile boolean ended;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is not needed by the stand-in.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always ends OK here, and onBillingServiceDisconnected is never called; Play Billing
     * can report setup errors such as BILLING_UNAVAILABLE and calls that method when the service
     * connection drops.
     */
    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;                 // a connection ended while it was being set up reports nothing
                }
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult result = connectedResult();
        final List<ProductDetails> productDetailsList = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails productDetails = PlayStoreStandIn.findProduct(product.productId);
                if (productDetails != null && ProductType.INAPP.equals(product.productType)) {
                    productDetailsList.add(productDetails);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, new QueryProductDetailsResult(productDetailsList));
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = connectedResult();
        final List<Purchase> purchases = result.getResponseCode() == BillingResponseCode.OK && ProductType.INAPP.equals(params.productType)
                ? PlayStoreStandIn.getUnconsumedPurchases() : new ArrayList<Purchase>();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    /**
     * Returns OK once the flow has started; its end reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = connectedResult();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        if (params.productDetailsParamsList.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product in the flow");
        }
        List<String> productIds = new ArrayList<>();
        boolean owned = false;
        for (BillingFlowParams.ProductDetailsParams productParams : params.productDetailsParamsList) {
            String productId = productParams.productDetails.getProductId();
            productIds.add(productId);
            owned |= PlayStoreStandIn.isUnconsumed(productId);
        }
        final BillingResult flowResult;
        final List<Purchase> purchases;
        int state = owned ? Purchase.PurchaseState.UNSPECIFIED_STATE : PlayStoreStandIn.takeApproval();
        if (owned) {
            flowResult = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            purchases = null;
        } else if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            flowResult = new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase flow ended unpaid");
            purchases = null;
        } else {
            flowResult = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(PlayStoreStandIn.newPurchase(productIds, state,
                    params.obfuscatedAccountId, params.obfuscatedProfileId));
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(flowResult, purchases);
            }
        });
        return result;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult connected = connectedResult();
        final BillingResult result;
        if (connected.getResponseCode() != BillingResponseCode.OK) {
            result = connected;
        } else if (PlayStoreStandIn.consume(params.purchaseToken)) {
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No unconsumed purchase with this token");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    private BillingResult connectedResult() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The stub accepts a null listener and ignores enablePendingPurchases. Play Billing's
         * build throws IllegalArgumentException when the listener is missing or pending purchases
         * were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductType {
        /**
         * Only INAPP is defined here; Play Billing's ProductType also has SUBS ("subs").
         */
        String INAPP = "inapp";
    }
}
