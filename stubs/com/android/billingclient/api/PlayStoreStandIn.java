// Store side of the Play Billing stand-in (com.android.billingclient.api): not part of Play Billing.
// Tests and the example set up the store here; BillingClient answers from it.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The store's state, shared by every BillingClient of the process:
 * <ul>
 * <li>the catalogue, filled with {@link #addProduct}; product queries answer only ids found here;</li>
 * <li>the unconsumed purchases that queryPurchasesAsync answers: paid flows and
 * {@link #addUnconsumedPurchase}; consumeAsync removes them;</li>
 * <li>the approval of the next purchase flow. Without one every flow ends unpaid
 * (USER_CANCELED). {@link #approveNextPurchase} makes the next flow deliver a PURCHASED purchase,
 * {@link #approveNextPurchasePending} a PENDING one (delivered only, not kept as unconsumed). A
 * flow for a product that is still unconsumed ends with ITEM_ALREADY_OWNED and leaves the approval
 * for the next flow.</li>
 * </ul>
 */
public final class PlayStoreStandIn {
    private static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();
    private static final List<Purchase> UNCONSUMED = new ArrayList<>();
    private static final Random RANDOM = new Random();
    private static int nextFlowState = Purchase.PurchaseState.UNSPECIFIED_STATE;

    private PlayStoreStandIn() {
    }

    /**
     * Adds (or replaces) a one-time product, e.g. addProduct("coins_100", "100 coins", 990000, "USD").
     */
    public static synchronized void addProduct(String productId, String name, long priceAmountMicros, String currencyCode) {
        CATALOGUE.put(productId, new ProductDetails(productId, name, priceAmountMicros, currencyCode));
    }

    /**
     * The next purchase flow ends paid.
     */
    public static synchronized void approveNextPurchase() {
        nextFlowState = Purchase.PurchaseState.PURCHASED;
    }

    /**
     * The next purchase flow ends with a purchase that is still pending.
     */
    public static synchronized void approveNextPurchasePending() {
        nextFlowState = Purchase.PurchaseState.PENDING;
    }

    /**
     * A paid purchase left unconsumed by an earlier session. Null ids give a purchase without
     * account identifiers.
     */
    public static synchronized Purchase addUnconsumedPurchase(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        return newPurchase(productIds, Purchase.PurchaseState.PURCHASED, obfuscatedAccountId, obfuscatedProfileId);
    }

    public static synchronized List<Purchase> getUnconsumedPurchases() {
        return new ArrayList<>(UNCONSUMED);
    }

    /**
     * Empties the catalogue and the unconsumed purchases and drops a pending approval.
     */
    public static synchronized void reset() {
        CATALOGUE.clear();
        UNCONSUMED.clear();
        nextFlowState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    /**
     * The store's answer to a server that verifies a token: true for an unconsumed, paid purchase of
     * the product.
     */
    public static synchronized boolean isPaidUnconsumed(String purchaseToken, String productId) {
        for (Purchase purchase : UNCONSUMED) {
            if (purchase.getPurchaseToken().equals(purchaseToken) && purchase.getProducts().contains(productId)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    static synchronized ProductDetails findProduct(String productId) {
        return CATALOGUE.get(productId);
    }

    static synchronized boolean isUnconsumed(String productId) {
        for (Purchase purchase : UNCONSUMED) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the state the next flow ends with and clears the approval; UNSPECIFIED_STATE when
     * the flow was not approved.
     */
    static synchronized int takeApproval() {
        int state = nextFlowState;
        nextFlowState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        return state;
    }

    /**
     * Creates a purchase with a fresh token and Play order id; a PURCHASED one is kept until it is
     * consumed.
     */
    static synchronized Purchase newPurchase(List<String> productIds, int purchaseState, String obfuscatedAccountId, String obfuscatedProfileId) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                    RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)));
            json.put("productIds", new JSONArray(productIds));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", purchaseState);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""));
            json.put("quantity", 1);
            // A null id leaves its key out.
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("obfuscatedProfileId", obfuscatedProfileId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(json.toString());
        // Only PURCHASED purchases are kept, so a PENDING purchase never shows up in
        // queryPurchasesAsync here. Play Billing's queryPurchasesAsync also returns purchases that
        // are still pending.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            UNCONSUMED.add(purchase);
        }
        return purchase;
    }

    /**
     * Removes the unconsumed purchase with this token; false when there is none.
     */
    static synchronized boolean consume(String purchaseToken) {
        for (Purchase purchase : UNCONSUMED) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                UNCONSUMED.remove(purchase);
                return true;
            }
        }
        return false;
    }
}
