/*
 * Sends the four email-account requests (verification code, login, registration and password
 * reset) as JSON POSTs and turns each reply into a callback. All requests go through one lazily
 * created shared instance. Each method first applies the configured connect timeout, then builds a
 * body from the shared trace, channel and app ids plus its own fields, and hands it to
 * AndroidNetworking. A reply with code 200 calls onSuccess; any other code, or a network error, is
 * mapped with TOPErrorUtils and passed to onFailed. Login also reads a token header, stores the
 * user id in Constants, and reports analytics and a timed login log.
 */
package com.dradatro.topsdk.email.net;

import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticNetConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.util.MD5;
import com.dradatro.topsdk.core.util.TOPAnalyticEventUtils;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.email.bean.TOPEmailUserData;
import com.dradatro.topsdk.email.bean.TOPEmailUserInfo;
import com.dradatro.topsdk.email.callback.EmailCallback;
import com.dradatro.topsdk.email.callback.EmailLoginCallback;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.common.ANRequest;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.OkHttpResponseAndParsedRequestListener;
import com.zorro.networking.interfaces.ParsedRequestListener;

import java.util.UUID;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TOPEmailNetApi {

    /**
     * Relative endpoint paths, appended to the fixed base address when each request is built.
     */
    private String sendVerificationCodePath = "auth/v2/mail/sendVerificationCode";
    private String emailLogin = "auth/v2/mail/login";

    private String emailRegister = "auth/v2/mail/register";
    private String emailResetPwd = "auth/v2/mail/resetPwd";

    /**
     * volatile so that a thread seeing a non-null value also sees a fully constructed instance
     * under the double-checked locking in getInstance.
     */
    private static volatile TOPEmailNetApi api;

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static TOPEmailNetApi getInstance() {
        if (api == null) {
            synchronized (TOPEmailNetApi.class) {
                if (api == null) {
                    api = new TOPEmailNetApi();
                }
            }
        }
        return api;
    }


    /**
     * Asks the server to email a code to the given address. The address is not checked here, so
     * callers validate it first. emailCallback may be null, and then only the debug log records
     * the outcome.
     */
    public void sendVerificationCode(String email, final EmailCallback emailCallback) {
        // The same connect-timeout value is passed for all three arguments. It is set statically
        // on AndroidNetworking rather than on this request, which is why every method reapplies it
        // before sending.
        AndroidNetworking.setDynamicTimeout(TOPStaticNetConfig.getAndroidConnectTimeout(),
                TOPStaticNetConfig.getAndroidConnectTimeout(), TOPStaticNetConfig.getAndroidConnectTimeout());
        JSONObject json = new JSONObject();
        // A JSONException from put is only printed, so the request still goes out with whatever
        // fields were added before the failure.
        try {
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
            json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post("https://api.example/" + sendVerificationCodePath)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                // code is read from the parsed body. Any value other than 200 counts as failure
                // even though the request itself completed.
                if (response.code == 200) {
                    if (emailCallback != null) {
                        emailCallback.onSuccess();
                    }
                    TOPLog.d("sendVerificationCode success");
                } else {
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (emailCallback != null) {
                        emailCallback.onFailed(error);
                    }
                    TOPLog.d("sendVerificationCode failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPError e = TOPErrorUtils.getTopError(error);
                if (emailCallback != null) {
                    emailCallback.onFailed(e);
                }
                TOPLog.d("sendVerificationCode failed " + e.getMessage());
            }
        });
    }

    /**
     * The password goes through MD5.hash before it is put in the body, so the body holds only the
     * hash. id and start tie the login log entry to this attempt and give its duration; for
     * example, a reply 350 ms after start is logged as 350.
     */
    public void emailLogin(String email, String password, final EmailLoginCallback loginCallback) {
        final String id = UUID.randomUUID().toString();
        final long start = System.currentTimeMillis();
        // Always the name of the EMAIL constant. It is used as the account type for analytics and
        // the login log.
        final String registerAccountType = PlatformTypeEnum.EMAIL.name();

        AndroidNetworking.setDynamicTimeout(TOPStaticNetConfig.getAndroidConnectTimeout(),
                TOPStaticNetConfig.getAndroidConnectTimeout(), TOPStaticNetConfig.getAndroidConnectTimeout());

        JSONObject json = new JSONObject();
        try {
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
            json.put("email", email);
            json.put("password", MD5.hash(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built apart from sending so that a listener that also receives the raw OkHttp response
        // can be attached below.
        ANRequest request = AndroidNetworking.post("https://api.example/" + emailLogin)
                .addJSONObjectBody(json)
                .build();

        OkHttpResponseAndParsedRequestListener<TOPEmailUserData> listener = new OkHttpResponseAndParsedRequestListener<TOPEmailUserData>() {
            @Override
            public void onResponse(Response okHttpResponse, TOPEmailUserData response) {
                if (response.code == 200) {
                    TOPEmailUserInfo data = response.getData();
                    // data may be null even with code 200. In that case no token or uid is stored,
                    // but success is still reported, and onSuccess receives null.
                    if (data != null) {
                        //得到用户id 及判断
                        String token = okHttpResponse.headers().get("Authorization");
                        data.setToken(token);
                        // Constants.uid is shared state. It is set before the callback runs, so
                        // code reached from onSuccess already sees the new user id.
                        Constants.uid = data.getId();
                    }

                    // Two analytics events are sent: one without and one with the account type.
                    TOPAnalyticEventUtils.loginEvent();
                    TOPAnalyticEventUtils.loginEvent(registerAccountType);

                    if (loginCallback != null) {
                        loginCallback.onSuccess(response.getData());
                    }
                    //上报登录日志
                    TOPLogEventUtils.uploadLoginLog("email2Login"
                            , "loginApiResult"
                            , registerAccountType
                            , id
                            , System.currentTimeMillis() - start
                            , true
                            , null);
                    TOPLog.d("emailLogin success");
                } else {
                    // Server rejection: the attempt is still logged as a failure, with the mapped
                    // error and the elapsed time.
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (loginCallback != null) {
                        loginCallback.onFailed(error);
                    }
                    TOPLogEventUtils.uploadLoginLog("email2Login"
                            , "loginApiResult"
                            , registerAccountType
                            , id
                            , System.currentTimeMillis() - start
                            , false
                            , error);
                    TOPLog.d("emailLogin failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                // Network or parse failures are logged like server rejections, with the same id
                // and elapsed time.
                TOPError e = TOPErrorUtils.getTopError(error);
                if (loginCallback != null) {
                    loginCallback.onFailed(e);
                }
                //上报登录日志logEventFailed
                TOPLogEventUtils.uploadLoginLog("email2Login"
                        , "loginApiResult"
                        , registerAccountType
                        , id
                        , System.currentTimeMillis() - start
                        , false
                        , e);
                TOPLog.d("emailLogin failed " + e.getMessage());
            }
        };

        // Sends the request. The listener receives the raw response and the body parsed as
        // TOPEmailUserData.
        request.getAsOkHttpResponseAndObject(TOPEmailUserData.class, listener);
    }

    /**
     * Creates an account from email, verification code and password, with the password MD5-hashed
     * as in emailLogin. Only success sends the signup analytics event.
     */
    public void emailRegister(String email, String password, String code, final EmailCallback emailCallback) {
        final String registerAccountType = PlatformTypeEnum.EMAIL.name();

        AndroidNetworking.setDynamicTimeout(TOPStaticNetConfig.getAndroidConnectTimeout(),
                TOPStaticNetConfig.getAndroidConnectTimeout(), TOPStaticNetConfig.getAndroidConnectTimeout());
        JSONObject json = new JSONObject();
        try {
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
            json.put("email", email);
            json.put("verificationCode", code);
            json.put("password", MD5.hash(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post("https://api.example/" + emailRegister)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                if (response.code == 200) {

                    TOPAnalyticEventUtils.signupEvent(registerAccountType);

                    if (emailCallback != null) {
                        emailCallback.onSuccess();
                    }
                    TOPLog.d("emailRegister success");
                } else {
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (emailCallback != null) {
                        emailCallback.onFailed(error);
                    }
                    TOPLog.d("emailRegister failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPError e = TOPErrorUtils.getTopError(error);
                if (emailCallback != null) {
                    emailCallback.onFailed(e);
                }
                TOPLog.d("emailRegister failed " + e.getMessage());
            }
        });
    }

    /**
     * Sets a new password using a code from sendVerificationCode. It uses the same body as
     * emailRegister and the same 200-versus-error handling, with no analytics or login log.
     */
    public void emailResetPwd(String email, String password, String code, final EmailCallback emailCallback) {
        AndroidNetworking.setDynamicTimeout(TOPStaticNetConfig.getAndroidConnectTimeout(),
                TOPStaticNetConfig.getAndroidConnectTimeout(), TOPStaticNetConfig.getAndroidConnectTimeout());
        JSONObject json = new JSONObject();
        try {
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
            json.put("email", email);
            json.put("verificationCode", code);
            json.put("password", MD5.hash(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post("https://api.example/" + emailResetPwd)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                if (response.code == 200) {
                    if (emailCallback != null) {
                        emailCallback.onSuccess();
                    }
                    TOPLog.d("emailResetPwd success");
                } else {
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (emailCallback != null) {
                        emailCallback.onFailed(error);
                    }
                    TOPLog.d("emailResetPwd failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPError e = TOPErrorUtils.getTopError(error);
                if (emailCallback != null) {
                    emailCallback.onFailed(e);
                }
                TOPLog.d("emailResetPwd failed " + e.getMessage());
            }
        });
    }
}
