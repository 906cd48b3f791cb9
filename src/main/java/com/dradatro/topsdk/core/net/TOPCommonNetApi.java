/*
 * Creates the server order a purchase is paid against: buyProduct posts the product, the optional
 * role and the SDK's trace, channel and app ids with the saved token as JSON, then hands the
 * reply's order data or a TOPError to the callback. Each outcome is also uploaded as a pay log
 * with a per-call random key and the elapsed time. One instance is created lazily and keeps no
 * per-call state.
 */
package com.dradatro.topsdk.core.net;

import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPOrderData;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticNetConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.ParsedRequestListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls shared by the pay plugins: the order a purchase is paid against.
 */
public class TOPCommonNetApi {

    /**
     * Relative path, appended to the fixed host in buyProduct.
     */
    private String createOrderPath = "payment/v3/createOrder";

    private static TOPCommonNetApi api;

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static TOPCommonNetApi getInstance() {
        if (api == null) {
            synchronized (TOPCommonNetApi.class) {
                if (api == null) {
                    api = new TOPCommonNetApi();
                }
            }
        }
        return api;
    }

    /**
     * Reply of the create-order call: {"code":200,"msg":"success","data":{"id","paySecret"}}.
     */
    private static class OrderResults extends TOPBaseResults {
        /**
         * Left null when the reply carries no data, which buyProduct counts as a failure even with
         * code 200.
         */
        private TOPOrderData data;
    }

    /**
     * Creates a server order for the product for the logged-in user. The server refuses guests
     * with 6003 when its settings say so.
     */
    public void buyProduct(final TOPPayParameters parameters, TOPRoleInfo roleInfo, final TOPCallback<TOPOrderData> callback) {
        // The key ties this call's pay log together; start gives the elapsed milliseconds reported
        // with it.
        final String key = UUID.randomUUID().toString();
        final long start = System.currentTimeMillis();
        // The same configured connect timeout is passed for all three timeout arguments.
        AndroidNetworking.setDynamicTimeout(TOPStaticNetConfig.getAndroidConnectTimeout(),
                TOPStaticNetConfig.getAndroidConnectTimeout(), TOPStaticNetConfig.getAndroidConnectTimeout());

        JSONObject json = new JSONObject();
        try {
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
            json.put("productId", parameters.getProductId());
            json.put("productName", parameters.getProductName());
            json.put("extra", parameters.getExtra());
            // Without a role, the role and server fields are left out of the body.
            if (roleInfo != null) {
                json.put("roleId", roleInfo.getRoleId());
                json.put("roleName", roleInfo.getRoleName());
                json.put("roleLevel", roleInfo.getRoleLevel());
                json.put("serverId", roleInfo.getServerId());
                json.put("serverName", roleInfo.getServerName());
            }
        } catch (JSONException e) {
            // The exception is only printed, so the request still goes out with the fields put
            // before it.
            e.printStackTrace();
        }

        AndroidNetworking.post("https://api.sdk-host.example/" + createOrderPath)
                .addHeaders("Authorization", Constants.token)
                .addJSONObjectBody(json)
                .build().getAsObject(OrderResults.class, new ParsedRequestListener<OrderResults>() {
            @Override
            public void onResponse(OrderResults response) {
                // Success needs code 200 and a data object; any other reply becomes an error.
                if (response.code == 200 && response.data != null) {
                    if (callback != null) {
                        // The caller is answered before the log upload; only the success log
                        // carries the server order id.
                        callback.onSuccess(response.data);
                    }
                    TOPLogEventUtils.uploadPayLog("buyProduct", "orderResult", "", key, response.data.getId(),
                            parameters.getProductId(), System.currentTimeMillis() - start, true, null, "");
                    TOPLog.d("buyProduct success");
                } else {
                    // A blank server message falls back to the local text, e.g.
                    // {"code":4011,"msg":""} gives "Your login has expired, please log in again".
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    TOPLogEventUtils.uploadPayLog("buyProduct", "orderResult", "", key, "",
                            parameters.getProductId(), System.currentTimeMillis() - start, false, error, "");
                    TOPLog.d("buyProduct failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                // A body that parses to a nonzero code gives the server's error; anything else,
                // such as no body or an HTML page, gives 7404.
                TOPError e = TOPErrorUtils.getTopError(error);
                if (callback != null) {
                    callback.onFailed(e);
                }
                TOPLogEventUtils.uploadPayLog("buyProduct", "orderResult", "", key, "",
                        parameters.getProductId(), System.currentTimeMillis() - start, false, e, "");
                TOPLog.d("buyProduct failed " + e.getMessage());
            }
        });
    }
}
