/*
 * Wraps the Google billing manager behind one lazily created, process-wide object. initPayPlugin
 * sets up the manager, pay and querySkuDetailsOut forward to it, and release drops the registered
 * payment callback. Both forwarding calls need initPayPlugin to have run first. When
 * BillingManager.getManager() returns null they do not throw; they upload a pay log and hand the
 * caller a TOPError through the callback, 7004 for pay and 70050 for the product query.
 */
package com.dradatro.topsdk.billing.pay;

import android.app.Activity;
import android.content.Context;

import com.dradatro.topsdk.billing.manage.BillingManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPOrderInfo;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;

import java.util.List;

public class TOPGooglePay {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile TOPGooglePay INSTANCE;

    public static TOPGooglePay getInstance() {
        // The unlocked check skips the monitor once the instance exists, and the second check
        // inside the lock stops two racing first callers from each building an instance.
        if (INSTANCE == null) {
            synchronized (TOPGooglePay.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TOPGooglePay();
                }
            }
        }
        return INSTANCE;
    }

    private TOPGooglePay() {
    }

    /**
     * 初始化谷歌支付
     *
     * @param context context
     */
    public void initPayPlugin(Context context) {
        BillingManager.initBillingManager(context);
    }

    /**
     * 拉起谷歌支付
     *
     * @param activity   activity
     * @param orderInfo  orderInfo
     * @param roleInfo   roleInfo
     * @param extrasInfo extrasInfo
     * @param callback   callback
     */
    public void pay(Activity activity, TOPOrderInfo orderInfo, TOPPayParameters extrasInfo, TOPRoleInfo roleInfo,
                    TOPCallback<TOPPaymentData> callback) {
        if (BillingManager.getManager() != null) {
            /**
             * 注册支付状态回调监听
             */
            BillingManager.getManager().registerPaymentCallback(callback);
            BillingManager.getManager().pay(activity, orderInfo, extrasInfo, roleInfo);
        } else {
            // Without a manager the failure is both logged remotely under the shared trace id and
            // returned to the caller; a null callback is simply skipped.
            TOPLogEventUtils.uploadPayLog("TOPGooglePay", "payResult", "",
                    Constants.traceId, orderInfo.getOrderId(), extrasInfo.getProductId(), 0L, false, new TOPError(7004, "billingManager is null"), "");
            if (callback != null) {
                callback.onFailed(TOPErrorUtils.getTopError(7004));
            }
        }
    }

    public void querySkuDetailsOut(Activity activity, List<String> productIdList,
                                   final TOPCallback<String> callback) {
        if (BillingManager.getManager() != null) {
            BillingManager.getManager().queryProductDetailsOut(activity, productIdList, callback);
        } else {
            TOPLogEventUtils.uploadPayLog("queryOutFailed", "queryOutFailed", "",
                    Constants.traceId, "", "", 0L, false, new TOPError(70050, "billingManager is null"), "");
            if (callback != null) {
                callback.onFailed(TOPErrorUtils.getTopError(70050));
            }
        }
    }

    /**
     * 释放支付回调
     */
    public void release() {
        try {
            // Does nothing when no manager exists; any exception from unregistering is printed and
            // logged rather than thrown, so the caller's teardown continues.
            if (BillingManager.getManager() != null)
                BillingManager.getManager().unregisterPaymentCallback();
        } catch (Exception e) {
            e.printStackTrace();
            TOPLog.e(e.getMessage());
        }
    }

}
