/*
 * Adapts the Google billing code to the SDK's TOPPayPlugin contract so the host can drive it like
 * any other pay plugin. Every pay-related call is forwarded to the TOPGooglePay singleton.
 * initPlugin creates the billing manager and onDestroy releases the payment callback, while the
 * other lifecycle hooks are left empty. The plugin identifies itself as GOOGLE_IAP and takes its
 * name from that type.
 */
package com.dradatro.topsdk.billing.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.topsdk.billing.pay.TOPGooglePay;
import com.dradatro.topsdk.core.bean.TOPOrderInfo;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.TOPPluginTypeEnum;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.plugin.TOPPayPlugin;

import java.util.List;

public class TOPGooglePlugin implements TOPPayPlugin {

    @Override
    public void initPlugin(Context context) {
        TOPLog.d(this.getClass().getSimpleName() + " has init");
        // Must run before pay or querySkuDetailsOut, which otherwise fail with a "billingManager
        // is null" error through their callbacks.
        TOPGooglePay.getInstance().initPayPlugin(context);
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {

    }

    @Override
    public void onRestart(Context context) {

    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy(Context context) {
        // Only the payment callback is dropped here; this plugin does not tear down the billing
        // manager set up in initPlugin.
        TOPGooglePay.getInstance().release();
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports support for any method name, including unknown ones.
        return true;
    }

    @Override
    public TOPPluginTypeEnum getPluginType() {
        return TOPPluginTypeEnum.GOOGLE_IAP;
    }

    @Override
    public String getPluginName() {
        // The name is the GOOGLE_IAP type string, so name and type always agree.
        return getPluginType().getType();
    }

    @Override
    public void pay(Activity activity, TOPOrderInfo orderInfo, TOPPayParameters extrasInfo,
                    TOPRoleInfo roleInfo, TOPCallback<TOPPaymentData> callback) {
        TOPGooglePay.getInstance().pay(activity, orderInfo, extrasInfo, roleInfo, callback);
    }

    @Override
    public void querySkuDetailsOut(Activity activity, List<String> productIdList,
                                   final TOPCallback<String> callback) {
        TOPGooglePay.getInstance().querySkuDetailsOut(activity, productIdList, callback);
    }
}
