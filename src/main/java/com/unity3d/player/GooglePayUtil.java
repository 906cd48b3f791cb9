/*
 * Receives Google Play Billing purchase updates and reports them to the Unity object AdVideoPlay
 * through UnitySendMessage. On a successful update it first sends a success flag. Then, for each
 * purchase, it sends order JSON built from the purchase token, order id and stored product id,
 * logs a purchase event through the Facebook AppEventsLogger, and asks the billing client to
 * consume the purchase. Init must supply the activity before any purchase arrives, because the
 * event logger is created from it.
 */
package com.unity3d.player;

import android.os.Bundle;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.util.List;

public class GooglePayUtil implements PurchasesUpdatedListener {
    private BillingClient mBillingClient;
    private UnityPlayerActivity app;
    private String product_id;
    /**
     * Bound to the looper of the thread that constructs this object; it runs the one-second
     * consume retry.
     */
    private Handler handler = new Handler();
    private errorToast errorToast;

    public void setErrorToast(errorToast et) {
        errorToast = et;
    }

    public void Init(UnityPlayerActivity activity) {
        this.app = activity;
    }

    //支付处理
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // A success code with a null purchase list falls through to the final branch and is
        // reported as purchaseFail, the same message a cancel sends.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Sent once per update before any order is checked, so it goes out even when every
            // purchase is later skipped.
            UnityPlayer.UnitySendMessage("AdVideoPlay", "androidPurchaseSuccessful", "1");
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            UnityPlayer.UnitySendMessage("AdVideoPlay", "purchaseFail", "0");
        } else {
            UnityPlayer.UnitySendMessage("AdVideoPlay", "purchaseFail", "0");
        }
    }

    /**
     * 内购完成之后的处理
     */
    private void handlePurchase(final Purchase purchase) {
        String orderId = purchase.getOrderId();
        // Purchases whose order id lacks the GPA prefix are neither reported nor consumed.
        if (!orderId.startsWith("GPA")) {
            return;
        }
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setReceipt_data(purchase.getPurchaseToken());
        orderInfo.setTransaction_id(orderId);
        orderInfo.setProduct_id(product_id);
        UnityPlayer.UnitySendMessage("AdVideoPlay", "BuyGoodsSuccess", new Gson().toJson(orderInfo));
        //fb 打点
        Bundle params = new Bundle();
        params.putString("fb_currency", "USD");
        // The summed value comes from SkuUtil.getValue for the stored product id and is tagged
        // with the USD currency parameter.
        AppEventsLogger.newLogger(app).logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, SkuUtil.getValue(product_id), params);
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                int rspCode = billingResult.getResponseCode();
                // Only SERVICE_UNAVAILABLE schedules another attempt, 1000 ms later; every other
                // consume result, including other errors, is left as it is.
                if (rspCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                    handler.postDelayed(new Runnable() {  //继续消耗
                        @Override
                        public void run() {
                            queryAndConsumePurchase();
                        }
                    }, 1000);
                }
            }
        });
    }

    interface errorToast {
        void showToast();
    }

    private void querySkuDetailsAsync(final String productId) {

    }


    private void queryAndConsumePurchase() {
    }

    public void StartGooglePay(final String productId) {
    }
}
