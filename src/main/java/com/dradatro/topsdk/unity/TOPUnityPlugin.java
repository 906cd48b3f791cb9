/*
 * Static bridge that lets Unity code drive the login, payment, binding and analytics SDK and
 * receive results back. Account and payment calls are posted to the Unity activity's UI thread
 * through runTaskInUiThread, and their outcomes are sent as UnityMessage calls to one game object.
 * Each call uses a method name such as PaySuccess or PayFailed, with errors usually serialized by
 * Gson as JSON. init must run first: it starts the SDK and registers four persistent listeners
 * (login, logout, bind status, user-center close), which are the only paths for login, logout and
 * bind results. release destroys the SDK and removes those listeners. The analytics methods
 * forward straight to TOPData on the calling thread.
 */
package com.dradatro.topsdk.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dradatro.topsdk.api.bean.TOPBindData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.data.TOPData;
import com.dradatro.topsdk.data.analytics.TOPDataChannelType;
import com.dradatro.topsdk.data.analytics.TOPPurchaseData;
import com.dradatro.topsdk.sdk.TOPSdkManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TOPUnityPlugin {

    // Game object name which is going to be used for sending messages to Unity side.
    private static final String gameObjectName = "TopSDKManager";

    // TOPSdkManager and TOPData instance which are going to be used in class methods.
    private static final TOPSdkManager sdkManager = TOPSdkManager.getInstance();
    private static final TOPData analytics = TOPData.getInstance();

    /**
     * Get hosting activity of the Unity application.
     * @return Activity
     */
    private static Activity getUnityActivity() {
        return UnityReflection.GetUnityActivity();
    }

    public static String getSDKVersion() {
        if (sdkManager != null) {
            return sdkManager.getSDKVersion();
        }
        // Returned only when the SDK manager is null; otherwise the version comes from the SDK
        // itself.
        return "1.6.1.1";
    }

    public static void setDebugEnabled(boolean isEnabled) {
        if (sdkManager != null) {
            sdkManager.setDebugEnabled(isEnabled);
        }
    }

    public static void init(final String appId) {
        TOPLog.d("TOPUnityPlugin init Sdk appId " + appId);
        // The SDK call and the listener registration run together in one UI-thread task, so
        // nothing happens if no Unity activity is available yet.
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkManager != null) {
                    sdkManager.init(getUnityActivity(), appId, new TOPCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            new UnityMessage(gameObjectName, "InitSuccess").send();
                        }

                        @Override
                        public void onFailed(TOPError topError) {
                            new UnityMessage(gameObjectName, "InitFailed").sendError(new Gson().toJson(topError));
                        }
                    });
                }
                // The listeners are registered right after init is called, not after it succeeds,
                // so they are in place before any login result can arrive.
                registerLoginCallback();
                registerLogoutCallback();
                registerBindStatusCallback();
                registerUserCenterCloseCallback();
            }
        });
    }

    public static void login() {
        TOPLog.d("TOPUnityPlugin login");
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is sent to Unity here; the outcome reaches Unity through the login
                // listener registered in init, so login before init gives Unity no reply.
                sdkManager.login(getUnityActivity());
            }
        });
    }

    public static void logout() {
        TOPLog.d("TOPUnityPlugin logout");
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                sdkManager.logout(getUnityActivity());
            }
        });

    }

    public static void enterUserCenter() {
        TOPLog.d("TOPUnityPlugin enterUserCenter");
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                sdkManager.enterUserCenter(getUnityActivity());
            }
        });
    }

    public static void getUserInfo() {
        TOPLog.d("TOPUnityPlugin getUserInfo");
        // The message object is created before the outcome is known, and each branch sets the
        // method name before sending. This call is not posted to the UI thread.
        final UnityMessage unityMessage = new UnityMessage(gameObjectName);
        sdkManager.getUserInfo(new TOPCallback<TOPUserInfo>() {
            @Override
            public void onSuccess(TOPUserInfo topUserInfoData) {
                unityMessage.setMethodName("UserInfoSuccess");
                if (topUserInfoData != null) {
                    // Pretty printing keeps the JSON readable, and disabling HTML escaping keeps
                    // characters such as < and & literal instead of turning them into unicode
                    // escapes.
                    String result = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(topUserInfoData);
                    unityMessage.send(result);
                } else {
                    // A null user still counts as success but is sent with no payload, so Unity
                    // has to handle an empty UserInfoSuccess.
                    unityMessage.send();
                }
            }

            @Override
            public void onFailed(TOPError topError) {
                unityMessage.setMethodName("UserInfoFailed");
                unityMessage.sendError(new Gson().toJson(topError));
            }
        });
    }

    public static void getUserBindInfo() {
        TOPLog.d("TOPUnityPlugin getUserBindInfo");
        final UnityMessage unityMessage = new UnityMessage(gameObjectName);
        sdkManager.getUserBindInfo(new TOPCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> bindItemDataList) {
                unityMessage.setMethodName("UserBindInfoSuccess");
                // A non-null list is sent as a JSON array, for example ["a","b"]; a null list
                // sends UserBindInfoSuccess with no payload.
                if (bindItemDataList != null) {
                    String result = new Gson().toJson(bindItemDataList);
                    unityMessage.send(result);
                } else {
                    unityMessage.send();
                }
            }

            @Override
            public void onFailed(TOPError topError) {
                unityMessage.setMethodName("UserBindInfoFailed");
                unityMessage.sendError(new Gson().toJson(topError));
            }
        });
    }

    public static void bindPlatform(final String platformType) {
        TOPLog.d("TOPUnityPlugin bindPlatform " + platformType);
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                // An unknown platform name is dropped without any message to Unity. A known one is
                // upper-cased with Locale.ROOT before valueOf, and its result comes back through
                // the bind status listener.
                if (PlatformTypeEnum.isExist(platformType)) {
                    sdkManager.bindPlatform(getUnityActivity(), PlatformTypeEnum.valueOf(platformType.toUpperCase(Locale.ROOT)));
                }
            }
        });
    }

    public static void pay(final String payParametersJson, final String roleParametersJson) {
        TOPLog.d("TOPUnityPlugin  pay payParametersJson " + payParametersJson + "--roleParametersJson--" + roleParametersJson);
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                final UnityMessage unityMessage = new UnityMessage(gameObjectName);
                // An empty payment JSON fails at once with code 7001 and the SDK is never called.
                if (TextUtils.isEmpty(payParametersJson)) {
                    unityMessage.setMethodName("PayFailed");
                    unityMessage.sendError(7001, TOPErrorUtils.getTopError(7001).getMessage());
                } else {
                    Gson gson = new Gson();
                    // Malformed JSON makes Gson throw here, before any message is sent, because
                    // nothing catches it.
                    TOPPayParameters payParameters = gson.fromJson(payParametersJson, TOPPayParameters.class);
                    TOPRoleInfo roleInfo = null;
                    // Role info is optional: an empty role string passes null to the SDK.
                    if (!TextUtils.isEmpty(roleParametersJson)) {
                        roleInfo = gson.fromJson(roleParametersJson, TOPRoleInfo.class);
                    }
                    sdkManager.pay(getUnityActivity(), payParameters, roleInfo, new TOPCallback<TOPPaymentData>() {
                        @Override
                        public void onSuccess(TOPPaymentData topPaymentData) {
                            unityMessage.setMethodName("PaySuccess");
                            unityMessage.send(new Gson().toJson(topPaymentData));
                        }

                        @Override
                        public void onFailed(TOPError topError) {
                            unityMessage.setMethodName("PayFailed");
                            unityMessage.sendError(new Gson().toJson(topError));
                        }
                    });
                }
            }
        });
    }

    public static void querySkuDetailsOut(final String skuList) {
        TOPLog.d("TOPUnityPlugin  querySkuDetailsOut skuList " + skuList);
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                final UnityMessage unityMessage = new UnityMessage(gameObjectName);
                // An empty SKU string fails at once with code 70010.
                if (TextUtils.isEmpty(skuList)) {
                    unityMessage.setMethodName("PayQueryFailed");
                    unityMessage.sendError(70010, TOPErrorUtils.getTopError(70010).getMessage());
                } else {
                    Gson gson = new Gson();
                    // Parsed into a raw List, so "[\"a\",\"b\"]" becomes a two-element list; the
                    // success payload is passed to Unity as the SDK's string, unchanged.
                    List parseList = gson.fromJson(skuList, List.class);
                    sdkManager.querySkuDetailsOut(getUnityActivity(), parseList, new TOPCallback<String>() {
                        @Override
                        public void onSuccess(String skuDetails) {
                            unityMessage.setMethodName("PayQuerySuccess");
                            unityMessage.send(skuDetails);
                        }

                        @Override
                        public void onFailed(TOPError topError) {
                            unityMessage.setMethodName("PayQueryFailed");
                            unityMessage.sendError(new Gson().toJson(topError));
                        }
                    });
                }
            }
        });
    }

    public static void release() {
        TOPLog.d("TOPUnityPlugin release");
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                // If onDestroy throws, the unregister calls after it are skipped, because one
                // catch covers the whole sequence.
                try {
                    sdkManager.onDestroy(getUnityActivity());
                    unregisterLoginCallback();
                    unregisterLogoutCallback();
                    unregisterBindStatusCallback();
                    unregisterUserCenterCloseCallback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void registerLoginCallback() {
        TOPLog.d("TOPUnityPlugin registerLoginCallback");
        sdkManager.registerLoginCallback(new TOPCallback<TOPUserInfo>() {
            @Override
            public void onSuccess(TOPUserInfo userInfo) {
                // Serialized the same way as getUserInfo, so Unity parses both login and user-info
                // payloads with one format.
                String result = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(userInfo);
                new UnityMessage(gameObjectName, "LoginSuccess").send(result);
            }

            @Override
            public void onFailed(TOPError topError) {
                new UnityMessage(gameObjectName, "LoginFailed").sendError(new Gson().toJson(topError));
            }
        });
    }

    private static void unregisterLoginCallback() {
        TOPLog.d("TOPUnityPlugin unregisterLoginCallback");
        sdkManager.unregisterLoginCallback();
    }

    private static void registerLogoutCallback() {
        TOPLog.d("TOPUnityPlugin registerLogoutCallback");
        sdkManager.registerLogoutCallback(new TOPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                new UnityMessage(gameObjectName, "LogoutSuccess").send();
            }

            @Override
            public void onFailed(TOPError topError) {
                new UnityMessage(gameObjectName, "LogoutFailed").sendError(new Gson().toJson(topError));
            }
        });
    }

    private static void unregisterLogoutCallback() {
        TOPLog.d("TOPUnityPlugin unregisterLogoutCallback");
        sdkManager.unregisterLogoutCallback();
    }

    private static void registerUserCenterCloseCallback() {
        TOPLog.d("TOPUnityPlugin registerUserCenterCloseCallback");
        sdkManager.registerUserCenterCloseCallback(new TOPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                new UnityMessage(gameObjectName, "UserCenterCloseSuccess").send();
            }

            @Override
            public void onFailed(TOPError topError) {
                new UnityMessage(gameObjectName, "UserCenterCloseFailed").sendError(new Gson().toJson(topError));
            }
        });
    }

    private static void unregisterUserCenterCloseCallback() {
        TOPLog.d("TOPUnityPlugin unregisterUserCenterCloseCallback");
        sdkManager.unregisterUserCenterCloseCallback();
    }

    private static void registerBindStatusCallback() {
        TOPLog.d("TOPUnityPlugin registerBindStatusCallback");
        sdkManager.registerBindStatusCallback(new TOPBindCallback() {
            @Override
            public void onSuccess(PlatformTypeEnum platformTypeEnum, TOPBindData topBindData) {
                // Only the bind data is sent; the platform argument is not included on success.
                new UnityMessage(gameObjectName, "BindSuccess").send(new Gson().toJson(topBindData));
            }

            @Override
            public void onFailed(PlatformTypeEnum platformTypeEnum, TOPError topError) {
                UnityMessage unityMessage = new UnityMessage(gameObjectName, "BindFailed");
                // Unlike the other failures, BindFailed carries a "platform" field plus a separate
                // code and message instead of the whole error as JSON.
                unityMessage.put("platform", platformTypeEnum.getType());
                unityMessage.sendError(topError.getCode(), topError.getMessage());
            }
        });
    }

    private static void unregisterBindStatusCallback() {
        TOPLog.d("TOPUnityPlugin unregisterBindStatusCallback");
        sdkManager.unregisterBindStatusCallback();
    }

    public static void setAccountId(String accountId) {
        TOPLog.d("TOPUnityPlugin accountId");
        // This and the analytics forwarders below run on the caller's thread without
        // runTaskInUiThread; only activateEvent needs the Unity activity.
        analytics.setAccountId(accountId);
    }

    public static void loginEvent(String method) {
        TOPLog.d("TOPUnityPlugin loginEvent");
        analytics.loginEvent(method);
    }

    public static void activateEvent() {
        TOPLog.d("TOPUnityPlugin activateEvent");
        analytics.activateEvent(getUnityActivity());
    }

    public static void signupEvent(String method) {
        TOPLog.d("TOPUnityPlugin signupEvent");
        analytics.signupEvent(method);
    }

    public static void orderEvent(String parametersJson) {
        TOPLog.d("TOPUnityPlugin orderEvent");
        // An empty payload drops the event silently, and no error reaches Unity.
        if (TextUtils.isEmpty(parametersJson)) { return; }
        TOPPurchaseData purchaseData = new Gson().fromJson(parametersJson, TOPPurchaseData.class);
        analytics.orderEvent(purchaseData);
    }

    public static void purchaseEvent(String parametersJson) {
        TOPLog.d("TOPUnityPlugin purchaseEvent");
        if (TextUtils.isEmpty(parametersJson)) { return; }
        TOPPurchaseData purchaseData = new Gson().fromJson(parametersJson, TOPPurchaseData.class);
        analytics.purchaseEvent(purchaseData);
    }

    public static void tutorialBeginEvent() {
        TOPLog.d("TOPUnityPlugin tutorialBeginEvent");
        analytics.tutorialBeginEvent();
    }

    public static void tutorialCompleteEvent(String tutorialName, boolean success) {
        TOPLog.d("TOPUnityPlugin tutorialCompleteEvent");
        analytics.tutorialCompleteEvent(tutorialName, success);
    }

    public static void levelUpEvent(int level, String roleName) {
        TOPLog.d("TOPUnityPlugin levelUpEvent");
        analytics.levelUpEvent(level, roleName);
    }

    public static void unlockAchievementEvent(String achievementId) {
        TOPLog.d("TOPUnityPlugin unlockAchievementEvent");
        analytics.unlockAchievementEvent(achievementId);
    }

    public static void shareEvent(String method, String contentType, String contentId) {
        TOPLog.d("TOPUnityPlugin shareEvent");
        analytics.shareEvent(method, contentType, contentId);
    }

    public static void earnVirtualCurrencyEvent(String name, int currencyAmount) {
        TOPLog.d("TOPUnityPlugin earnVirtualCurrencyEvent");
        analytics.earnVirtualCurrencyEvent(name, currencyAmount);
    }

    public static void spendVirtualCurrencyEvent(String name, int currencyAmount, String itemName) {
        TOPLog.d("TOPUnityPlugin spendVirtualCurrencyEvent");
        analytics.spendVirtualCurrencyEvent(name, currencyAmount, itemName);
    }

    public static void levelStartEvent(String levelName) {
        TOPLog.d("TOPUnityPlugin levelStartEvent");
        analytics.levelStartEvent(levelName);
    }

    public static void levelEndEvent(String levelName, boolean success) {
        TOPLog.d("TOPUnityPlugin levelEndEvent");
        analytics.levelEndEvent(levelName, success);
    }

    public static void report(String eventName, String paramsJson, String channelType) {
        TOPLog.d("TOPUnityPlugin report paramsJson=" + paramsJson + "--channelType=" + channelType);
        Map<String, String> paramsMap = null;
        // A null paramsJson reports with a null map; any other value must be a flat JSON object of
        // strings.
        if (paramsJson != null) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            paramsMap = new Gson().fromJson(paramsJson, type);
        }
        // An unknown channel type skips the report entirely. Here valueOf gets the name exactly as
        // passed, with no upper-casing, unlike bindPlatform.
        if (TOPDataChannelType.isExist(channelType)) {
            analytics.report(eventName, paramsMap, TOPDataChannelType.valueOf(channelType));
        }
    }

    private static void runTaskInUiThread(Runnable runnable) {
        Activity activity = getUnityActivity();
        // Without a Unity activity the task is dropped with only a debug log, so callers such as
        // pay send Unity no failure message.
        if (null != activity) {
            activity.runOnUiThread(runnable);
        } else {
            TOPLog.d("TOPUnityPlugin runTaskInUiThread activity is null");
        }
    }

}
