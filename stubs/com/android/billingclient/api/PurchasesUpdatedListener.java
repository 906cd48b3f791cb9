// Stand-in for Play Billing's PurchasesUpdatedListener (com.android.billingclient.api).
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the end of every purchase flow; purchases is null when the flow did not end paid.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
