package com.dradatro.topsdk.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.topsdk.core.bean.TOPOrderInfo;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.enums.TOPPluginTypeEnum;
import com.dradatro.topsdk.core.listener.TOPCallback;

import java.util.List;

/**
 * A payment channel. {@link TOPPayPluginFactory} creates one per configured tag by class name
 * (public no-arg constructor) and calls initPlugin once; the lifecycle hooks follow the host
 * activity.
 */
public interface TOPPayPlugin {

    void initPlugin(Context context);

    void onCreate(Context context, Bundle savedInstanceState);

    void onRestart(Context context);

    void onStart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onDestroy(Context context);

    void onNewIntent(Context context, Intent intent);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);

    boolean isSupportMethod(String methodName);

    TOPPluginTypeEnum getPluginType();

    String getPluginName();

    /**
     * Pays for one product of the order; the result goes to callback.
     */
    void pay(Activity activity, TOPOrderInfo orderInfo, TOPPayParameters extrasInfo,
             TOPRoleInfo roleInfo, TOPCallback<TOPPaymentData> callback);

    /**
     * Queries the store's details of the products; callback gets them as a JSON array string.
     */
    void querySkuDetailsOut(Activity activity, List<String> productIdList, TOPCallback<String> callback);
}
