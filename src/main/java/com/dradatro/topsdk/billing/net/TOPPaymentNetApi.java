/*
 * Sends a Google Play purchase token to the SDK backend for confirmation, using a single shared
 * instance. The acknowledge parameters are turned into JSON with Gson, encrypted with paySecret,
 * and posted as field s. The reply is parsed into TOPPayConfirmData and checked by its code. On
 * success or failure it calls the optional callback and uploads a pay log with the elapsed time
 * and a random key.
 */
package com.dradatro.topsdk.billing.net;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.dradatro.topsdk.billing.bean.AcknowledgeParameters;
import com.dradatro.topsdk.billing.bean.TOPPayConfirmData;
import com.dradatro.topsdk.billing.listener.TOPPayConfirmCallback;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.data.util.AES256EncryptorUtils;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.common.ANRequest;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.OkHttpResponseAndParsedRequestListener;

import java.util.UUID;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google payment verify
 */
public class TOPPaymentNetApi {

    private static TOPPaymentNetApi api;

    /**
     * Creates the shared instance on first use, with a check inside the class lock so that two
     * threads starting at once build only one.
     */
    public static TOPPaymentNetApi getInstance() {
        if (api == null) {
            synchronized (TOPPaymentNetApi.class) {
                if (api == null) {
                    api = new TOPPaymentNetApi();
                }
            }
        }
        return api;
    }

    /**
     * verify token
     */
    public void serverAcknowledge(final String paySecret, final String orderId, final String productId, final Purchase purchase, final TOPPayConfirmCallback callback) {
        // Each timeout is 60000 ms, which is 60 seconds.
        AndroidNetworking.setDynamicTimeout(60000, 60000, 60000);
        long begin = System.currentTimeMillis();
        // A random id that ties this request's pay-log entries together.
        final String key = UUID.randomUUID().toString();
        // The purchase type is always sent as inapp.
        AcknowledgeParameters acknowledgeParameters = new AcknowledgeParameters(orderId, productId, "inapp", purchase.getPurchaseToken());

        JSONObject json = new JSONObject();
        try {
            json.put("s", AES256EncryptorUtils.encode(paySecret, new Gson().toJson(acknowledgeParameters)));
        } catch (JSONException e) {
            // A JSON error is thrown to the caller straight away, before any request is sent or
            // any callback is called.
            throw new RuntimeException(e);
        }

        // paySecret is sent twice: as a header, and as the key used to encrypt the body.
        ANRequest request = AndroidNetworking.post("https://api.sdk-host.example/payment/v3/acknowledgeGoogleOrderItem")
                .addHeaders("paySecret", paySecret)
                .addJSONObjectBody(json)
                .build();

        request.getAsOkHttpResponseAndObject(TOPPayConfirmData.class, new OkHttpResponseAndParsedRequestListener<TOPPayConfirmData>() {
            @Override
            public void onResponse(Response okHttpResponse, TOPPayConfirmData topPayConfirmData) {
                // Only a parsed code of 200 counts as confirmed; any other code fails, even when
                // the HTTP call itself worked.
                if (topPayConfirmData.code == 200) {
                    if (callback != null)
                        callback.onSuccess(purchase, topPayConfirmData);
                    // The success log carries no purchase JSON, while both failure logs attach
                    // purchase.getOriginalJson().
                    TOPLogEventUtils.uploadPayLog(
                            "serverAcknowledge",
                            "verifyResult", "", key,
                            orderId, productId, System.currentTimeMillis() - begin, true, null, "");
                    TOPLog.d("pay confirmation success");
                } else {
                    TOPError error = TOPErrorUtils.getTopError(topPayConfirmData);
                    if (callback != null)
                        callback.onFailed(error);

                    TOPLogEventUtils.uploadPayLog(
                            "serverAcknowledge",
                            "verifyResult", "",
                            key, orderId, productId,
                            System.currentTimeMillis() - begin, false, error, purchase.getOriginalJson());
                    TOPLog.d("pay confirmation failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError anError) {
                // Network and parse errors end up here and are turned into a TOPError like a
                // rejected reply.
                TOPError error = TOPErrorUtils.getTopError(anError);
                if (callback != null)
                    callback.onFailed(error);

                TOPLogEventUtils.uploadPayLog(
                        "serverAcknowledge",
                        "verifyResult",
                        "", key,
                        orderId, productId, System.currentTimeMillis() - begin, false, error, purchase.getOriginalJson());
                TOPLog.d("pay confirmation failed " + error.getMessage());
            }
        });
    }
}
