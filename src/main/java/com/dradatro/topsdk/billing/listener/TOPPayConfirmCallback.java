/*
 * Reports the result of the server-side purchase confirmation, giving the original Purchase back
 * together with the parsed reply on success.
 */
package com.dradatro.topsdk.billing.listener;

import com.android.billingclient.api.Purchase;
import com.dradatro.topsdk.billing.bean.TOPPayConfirmData;
import com.dradatro.topsdk.core.bean.TOPError;

/**
 * pay confirm callback
 */
public interface TOPPayConfirmCallback {

    void onSuccess(Purchase purchase, TOPPayConfirmData topPayConfirmData);

    void onFailed(TOPError error);
}
