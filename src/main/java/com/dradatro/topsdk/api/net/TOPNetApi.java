/*
 * Sends the SDK's account requests through AndroidNetworking and turns each reply into a callback.
 * Every method follows one pattern: set the timeouts, build a JSON body from commonJson plus its
 * own fields, POST it to host plus a fixed path, then map a reply with code 200 to onSuccess and
 * any other code, or a transport error, to onFailed with a TOPError built by TOPErrorUtils.
 * Requests are asynchronous, so each method returns before its callback runs, and a null callback
 * only skips the notification. Shared session state lives in Constants: login writes uid, and the
 * requests read token, traceId, channelId and appId from it at call time.
 */
package com.dradatro.topsdk.api.net;

import com.dradatro.topsdk.api.bean.TOPBindStatusData;
import com.dradatro.topsdk.api.bean.TOPChannelAgreementData;
import com.dradatro.topsdk.api.bean.TOPLoginParameter;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticNetConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPAnalyticEventUtils;
import com.dradatro.topsdk.core.util.TOPHeartbeatEventUtils;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.OkHttpResponseAndParsedRequestListener;
import com.zorro.networking.interfaces.ParsedRequestListener;

import java.util.List;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls to the SDK backend: login, logout, user info, bound platforms, bind, unbind and
 * the channel agreements. Every call except login and the agreement list needs a logged-in user
 * and sends its token in the "Authorization" header.
 */
public class TOPNetApi {

    /**
     * Every path below is joined to this host by plain concatenation, so the host carries the
     * trailing slash and the paths carry none.
     */
    private String host = "https://api.example/";
    private String loginPath = "auth/v2/login";
    private String logoutPath = "auth/v2/logout";
    private String userInfoPath = "auth/v2/user/info";
    private String bindListPath = "auth/v2/user/bindList";
    private String bindPath = "auth/v2/user/bind";
    private String unbindPath = "auth/v2/user/unbind";
    private String channelAgreementPath = "auth/v2/agreement/channel";
    private String agreementCheckedPath = "auth/v2/agreement/checked";

    private static TOPNetApi api;

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * check inside the lock stops two threads from both creating one.
     */
    public static TOPNetApi getInstance() {
        if (api == null) {
            synchronized (TOPNetApi.class) {
                if (api == null) {
                    api = new TOPNetApi();
                }
            }
        }
        return api;
    }

    /**
     * Reply of login and user info: {"code":200,"msg":"success","data":{"id","name","isGuest"}}.
     */
    private static class UserInfoResults extends TOPBaseResults {
        /**
         * Filled by the parser from the reply's data object; it stays null when the reply has
         * none, and both callers then treat even code 200 as failure.
         */
        private TOPUserInfo data;
    }

    /**
     * Logs in with a guest id, a platform token or the saved session token. On success the token
     * of the reply header is put into the user info, Constants.uid is set, the stored guest flag
     * is updated, and the login events are sent (which also start the heartbeat).
     */
    public void login(TOPLoginParameter parameter, final TOPCallback<TOPUserInfo> callback) {
        // One random id per attempt, so the success or failure log of this login can be matched
        // with its start.
        final String id = UUID.randomUUID().toString();
        // The log receives now minus start; a reply arriving 350 ms after the call logs 350.
        final long start = System.currentTimeMillis();
        // Holds the platform type, not the login type; it labels the second analytic event and
        // every login log of this attempt.
        final String loginType = parameter.getPlatformType();
        setTimeout();

        JSONObject json = commonJson();
        try {
            json.put("loginType", parameter.getLoginType());
            json.put("platformType", parameter.getPlatformType());
            // A null auth type is sent as an empty string so the key stays in the body.
            json.put("authType", parameter.getAuthType() == null ? "" : parameter.getAuthType().name());
            // JSONObject.put with a null value removes the key, so a null token leaves accessToken
            // out of the body.
            json.put("accessToken", parameter.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This variant hands over the raw response as well as the parsed body, which login needs
        // for its header; the other calls parse the body only.
        AndroidNetworking.post(host + loginPath)
                .addJSONObjectBody(json)
                .build().getAsOkHttpResponseAndObject(UserInfoResults.class, new OkHttpResponseAndParsedRequestListener<UserInfoResults>() {
            @Override
            public void onResponse(Response okHttpResponse, UserInfoResults response) {
                // Success needs both code 200 and a data object; a 200 without data takes the
                // failure branch.
                if (response.code == 200 && response.data != null) {
                    TOPUserInfo data = response.data;
                    // Headers.get returns null when the header is absent, so such a reply stores
                    // and passes on a user without a token.
                    data.setToken(okHttpResponse.headers().get("Authorization"));
                    // Set before the callback runs, so code inside onSuccess already sees the new
                    // uid.
                    Constants.uid = data.getId();
                    TOPSPUtils.updateUserInfoToSP(TOPInitManager.getInstance().getApplicationContext(), data);

                    // Two analytic events, one without arguments and one labelled with the
                    // platform type, both sent before the caller is told.
                    TOPAnalyticEventUtils.loginEvent();
                    TOPAnalyticEventUtils.loginEvent(loginType);

                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                    // Logged under the "login" category with this attempt's id and elapsed time;
                    // success carries no error.
                    TOPLogEventUtils.uploadLoginLog("login", "loginApiResult", loginType, id,
                            System.currentTimeMillis() - start, true, null);
                    TOPLog.d("login success");
                } else {
                    // The same TOPError goes to the caller, the log and the debug message.
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    TOPLogEventUtils.uploadLoginLog("login", "loginApiResult", loginType, id,
                            System.currentTimeMillis() - start, false, error);
                    TOPLog.d("login failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                // Network and parse failures arrive here instead of onResponse; the ANError is
                // converted so callers see one error type either way.
                TOPError e = TOPErrorUtils.getTopError(error);
                if (callback != null) {
                    callback.onFailed(e);
                }
                // Transport failures are logged too, with the converted error, so failed attempts
                // show in the log with their duration.
                TOPLogEventUtils.uploadLoginLog("login", "loginApiResult", loginType, id,
                        System.currentTimeMillis() - start, false, e);
                TOPLog.d("login failed " + e.getMessage());
            }
        });
    }

    /**
     * Ends the session on the server and stops the heartbeat. The token is read before the caller
     * clears the local user data.
     */
    public void logout(final TOPCallback<Boolean> callback) {
        // Stopped before the request is even built, so the heartbeat ends whether or not the
        // server accepts the logout.
        TOPHeartbeatEventUtils.destroyTimer();
        setTimeout();
        // Constants.token is read when the request is built; a token changed afterwards does not
        // affect this call.
        AndroidNetworking.post(host + logoutPath)
                .addHeaders("Authorization", Constants.token)
                .addJSONObjectBody(commonJson())
                .build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                // Only the code is checked; the logout reply carries nothing else that is read.
                if (response.code == 200) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                    TOPLog.d("logout success");
                } else {
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    TOPLog.d("logout failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPError e = TOPErrorUtils.getTopError(error);
                if (callback != null) {
                    callback.onFailed(e);
                }
                TOPLog.d("logout failed " + e.getMessage());
            }
        });
    }

    /**
     * Fetches the logged-in user. The reply carries no token, so the session token is put in;
     * the stored user and guest flag are updated before the callback, which may be null.
     */
    public void getUserInfo(final TOPCallback<TOPUserInfo> callback) {
        setTimeout();
        // Same request shape as logout: header token plus the common body with nothing added.
        AndroidNetworking.post(host + userInfoPath)
                .addHeaders("Authorization", Constants.token)
                .addJSONObjectBody(commonJson())
                .build().getAsObject(UserInfoResults.class, new ParsedRequestListener<UserInfoResults>() {
            @Override
            public void onResponse(UserInfoResults response) {
                // Same test as login: a 200 without data is treated as failure.
                if (response.code == 200 && response.data != null) {
                    TOPUserInfo data = response.data;
                    // If no session token is held, the stored user ends up with a null token as
                    // well.
                    data.setToken(Constants.token);
                    TOPSPUtils.updateUserInfoToSP(TOPInitManager.getInstance().getApplicationContext(), data);
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                    TOPLog.d("getUserInfo success");
                } else {
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    TOPLog.d("getUserInfo failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPError e = TOPErrorUtils.getTopError(error);
                if (callback != null) {
                    callback.onFailed(e);
                }
                TOPLog.d("getUserInfo failed " + e.getMessage());
            }
        });
    }

    /**
     * Answers the platform types bound to the logged-in user, e.g. ["GUEST","GOOGLE"].
     */
    public void getUserBindInfo(final TOPCallback<List<String>> callback) {
        setTimeout();
        AndroidNetworking.post(host + bindListPath)
                .addHeaders("Authorization", Constants.token)
                .addJSONObjectBody(commonJson())
                .build().getAsObject(TOPBindStatusData.class, new ParsedRequestListener<TOPBindStatusData>() {
            @Override
            public void onResponse(TOPBindStatusData response) {
                // Only the code is tested, so a 200 without a list passes null to onSuccess.
                if (response.code == 200) {
                    if (callback != null) {
                        callback.onSuccess(response.getData());
                    }
                    TOPLog.d("getUserBindInfo success");
                } else {
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    TOPLog.d("getUserBindInfo failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPError e = TOPErrorUtils.getTopError(error);
                if (callback != null) {
                    callback.onFailed(e);
                }
                TOPLog.d("getUserBindInfo failed " + e.getMessage());
            }
        });
    }

    /**
     * Binds the platform account of the token to the logged-in user. The server answers 4006 when
     * that account belongs to another user and 4009 when this user has the platform already.
     */
    public void bindPlatform(final String bindType, TOPAuthTypeEnum authType, String token, final TOPCallback<TOPBindStatusData> callback) {
        // Same per-attempt id and timing as login, but logged under "bind" with the bind type as
        // label.
        final String id = UUID.randomUUID().toString();
        final long start = System.currentTimeMillis();
        setTimeout();
        JSONObject json = commonJson();
        try {
            json.put("platformType", bindType);
            // A null auth type becomes an empty string, as in login; a null token drops
            // accessToken from the body.
            json.put("authType", authType == null ? "" : authType.name());
            json.put("accessToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(host + bindPath)
                .addHeaders("Authorization", Constants.token)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBindStatusData.class, new ParsedRequestListener<TOPBindStatusData>() {
            @Override
            public void onResponse(TOPBindStatusData response) {
                if (response.code == 200) {
                    if (callback != null) {
                        // The whole reply goes to the caller, so it can read the bound list as the
                        // server now has it.
                        callback.onSuccess(response);
                    }
                    // Success and failure both upload a log, so every bind attempt, even one that
                    // never reaches the server, is recorded.
                    TOPLogEventUtils.uploadLoginLog("bind", "bindApiResult", bindType, id,
                            System.currentTimeMillis() - start, true, null);
                    TOPLog.d("bindPlatform success");
                } else {
                    // Codes such as 4006 and 4009 arrive here; the caller gets the TOPError built
                    // from them rather than the list.
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    TOPLogEventUtils.uploadLoginLog("bind", "bindApiResult", bindType, id,
                            System.currentTimeMillis() - start, false, error);
                    TOPLog.d("bindPlatform failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPError e = TOPErrorUtils.getTopError(error);
                if (callback != null) {
                    callback.onFailed(e);
                }
                TOPLogEventUtils.uploadLoginLog("bind", "bindApiResult", bindType, id,
                        System.currentTimeMillis() - start, false, e);
                TOPLog.d("bindPlatform failed " + e.getMessage());
            }
        });
    }

    /**
     * Removes the platform from the logged-in user.
     */
    public void unbindPlatform(final String unbindType, final TOPCallback<TOPBindStatusData> callback) {
        // Logged like bind, under "unbind", with the platform type as label.
        final String id = UUID.randomUUID().toString();
        final long start = System.currentTimeMillis();
        setTimeout();
        JSONObject json = commonJson();
        try {
            // Only the platform type is sent; unbinding needs no credential from the platform
            // itself.
            json.put("platformType", unbindType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Session token read at build time, as in the other authenticated calls.
        AndroidNetworking.post(host + unbindPath)
                .addHeaders("Authorization", Constants.token)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBindStatusData.class, new ParsedRequestListener<TOPBindStatusData>() {
            @Override
            public void onResponse(TOPBindStatusData response) {
                if (response.code == 200) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                    // Success and failure both upload a log, so every unbind attempt is recorded
                    // with its duration.
                    TOPLogEventUtils.uploadLoginLog("unbind", "unbindApiResult", unbindType, id,
                            System.currentTimeMillis() - start, true, null);
                    TOPLog.d("unbindPlatform success");
                } else {
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    TOPLogEventUtils.uploadLoginLog("unbind", "unbindApiResult", unbindType, id,
                            System.currentTimeMillis() - start, false, error);
                    TOPLog.d("unbindPlatform failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPError e = TOPErrorUtils.getTopError(error);
                if (callback != null) {
                    callback.onFailed(e);
                }
                TOPLogEventUtils.uploadLoginLog("unbind", "unbindApiResult", unbindType, id,
                        System.currentTimeMillis() - start, false, e);
                TOPLog.d("unbindPlatform failed " + e.getMessage());
            }
        });
    }

    /**
     * Fetches the agreements of this app and channel.
     */
    public void getChannelAgreement(final TOPCallback<TOPChannelAgreementData> callback) {
        setTimeout();
        // No Authorization header is added, so this request does not depend on a session token.
        AndroidNetworking.post(host + channelAgreementPath)
                .addJSONObjectBody(commonJson())
                .build().getAsObject(TOPChannelAgreementData.class, new ParsedRequestListener<TOPChannelAgreementData>() {
            @Override
            public void onResponse(TOPChannelAgreementData response) {
                // A 200 passes the whole object on even when its agreement list is null.
                if (response.code == 200) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                    TOPLog.d("getChannelAgreement success");
                } else {
                    TOPError error = TOPErrorUtils.getTopError(response);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    TOPLog.d("getChannelAgreement failed " + error.getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPError e = TOPErrorUtils.getTopError(error);
                if (callback != null) {
                    callback.onFailed(e);
                }
                TOPLog.d("getChannelAgreement failed " + e.getMessage());
            }
        });
    }

    /**
     * Tells the server that the logged-in user accepted the agreements; agreementIds are the ids
     * joined by commas. Nobody waits for the answer, so it is only logged.
     */
    public void agreementChecked(String agreementIds) {
        setTimeout();
        JSONObject json = commonJson();
        try {
            // Sent as one string under agreementIds, not as a JSON array.
            json.put("agreementIds", agreementIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(host + agreementCheckedPath)
                .addHeaders("Authorization", Constants.token)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                if (response.code == 200) {
                    TOPLog.d("agreementChecked success");
                } else {
                    // getTopError is used only to read a message here; no error object leaves this
                    // method.
                    TOPLog.d("agreementChecked failed " + TOPErrorUtils.getTopError(response).getMessage());
                }
            }

            @Override
            public void onError(ANError error) {
                TOPLog.d("agreementChecked failed " + TOPErrorUtils.getTopError(error).getMessage());
            }
        });
    }

    private void setTimeout() {
        // The connect timeout from TOPStaticNetConfig is passed for all three timeout arguments;
        // every request method calls this first.
        AndroidNetworking.setDynamicTimeout(TOPStaticNetConfig.getAndroidConnectTimeout(),
                TOPStaticNetConfig.getAndroidConnectTimeout(), TOPStaticNetConfig.getAndroidConnectTimeout());
    }

    /**
     * The fields every request body carries.
     */
    private JSONObject commonJson() {
        // A fresh object per call, so the fields one method adds never reach another request.
        JSONObject json = new JSONObject();
        try {
            // Values are read from Constants at call time; one that is still null is left out of
            // the body, as put drops null values.
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
