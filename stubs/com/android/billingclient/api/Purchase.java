// Stand-in for Play Billing's Purchase (com.android.billingclient.api): a purchase read from its original JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase as the store hands it out. Everything is read from the original JSON, which holds
 * orderId ("GPA.…"), productIds, purchaseTime, purchaseState ({@link PurchaseState}),
 * purchaseToken, quantity and, when the flow set them, obfuscatedAccountId and obfuscatedProfileId.
 * Only the JSON string is serialized when the SDK logs a purchase with Gson.
 */
public final class Purchase {
    private final String originalJson;
    private final transient JSONObject json;

    /**
     * Takes no signature and throws IllegalArgumentException on bad JSON, unlike Play Billing's
     * Purchase(json, signature), which throws JSONException.
     */
    Purchase(String originalJson) {
        this.originalJson = originalJson;
        try {
            this.json = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a purchase JSON: " + originalJson, e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOrderId() {
        return json.optString("orderId", null);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray productIds = json.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                products.add(productIds.optString(i));
            }
        }
        return products;
    }

    /**
     * Null when the flow was launched without an obfuscated account id and profile id.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
