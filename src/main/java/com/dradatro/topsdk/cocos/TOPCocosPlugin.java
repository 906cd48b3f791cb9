/*
 * Exposes static entry points that the game script layer calls to drive the account, payment and
 * analytics SDKs, and relays each asynchronous result back as a CocosMessage tagged with an event
 * name such as "LoginSuccess" or "PayFailed". Calls that need the activity are queued on its UI
 * thread through runTaskInUiThread, which drops the task when CocosReflection reports no activity.
 * JSON strings from the script side are parsed with Gson into SDK beans, and SDK results and
 * errors are serialized back to JSON. init starts the SDK and registers the login, logout,
 * bind-status and user-center-close listeners, which release removes after destroying the SDK.
 */
package com.dradatro.topsdk.cocos;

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

public class TOPCocosPlugin {

    /**
     * Both singletons are fetched once when the class loads and shared by every static method;
     * some methods check sdkManager for null before using it.
     */
    private static final TOPSdkManager sdkManager = TOPSdkManager.getInstance();
    private static final TOPData analytics = TOPData.getInstance();

    /**
     * Looked up on every call rather than cached, so each task uses whatever activity
     * CocosReflection reports at that moment.
     */
    private static Activity getCocosActivity(){
        return CocosReflection.getActivity();
    }

    public static String getSDKVersion(){
        // Returned only when sdkManager is null; otherwise the manager's own version string
        // replaces it.
        String sdkVersion = "1.6.1.1";
        if(sdkManager != null){
            sdkVersion = sdkManager.getSDKVersion();
        }

        return sdkVersion;
    }

    /**
     * init later switches debug logging on unconditionally, so a false passed here before init
     * does not last past it.
     */
    public static void setDebugEnabled(boolean debugEnabled){
        if(sdkManager != null){
            sdkManager.setDebugEnabled(debugEnabled);
        }
    }

    /**
     * 初始化SDK
     * @param appId 应用id
     * @return void
     */
    public static void init(String appId) {
        // Forced on before the init log line, whatever an earlier setDebugEnabled call chose.
        sdkManager.setDebugEnabled(true);
        TOPLog.d("TOPCocosPlugin init Sdk appId " + appId);
        // The whole body is queued on the UI thread, so init returns before the SDK starts and the
        // result arrives later as an InitSuccess or InitFailed message; with no activity nothing
        // in the block runs, including listener registration.
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkManager != null) {
                    sdkManager.init(getCocosActivity(), appId, new TOPCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean b) {
                            CocosMessage message = new CocosMessage("InitSuccess");
                            message.sendNullMessage();
                        }

                        @Override
                        public void onFailed(TOPError error) {
                            CocosMessage message = new CocosMessage("InitFailed");
                            // The TOPError is serialized whole with Gson, so the script receives
                            // every serialized field of the error rather than a separate code and
                            // message.
                            message.sendError(new Gson().toJson(error));
                        }
                    });
                }

                // Runs in the same UI task right after sdkManager.init is called, not inside
                // onSuccess, so the listeners are registered whether init later succeeds or fails.
                registerLoginCallback();
                registerLogoutCallback();
                registerBindStatusCallback();
                registerUserCenterCloseCallback();
            }
        });

    }


    /**
     * The outcome is delivered only through the listener that init registers, as LoginSuccess or
     * LoginFailed messages.
     */
    public static void login(){
        TOPLog.d("TOPCocosPlugin login");
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                sdkManager.login(getCocosActivity());
            }
        });
    }

    /**
     * The result is reported through the logout listener registered in init, as LogoutSuccess or
     * LogoutFailed.
     */
    public static void logout(){
        TOPLog.d("TOPCocosPlugin logout");
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                sdkManager.logout(getCocosActivity());
            }
        });

    }

    /**
     * Closing the user center is reported through the listener registered in init, as
     * UserCenterCloseSuccess or UserCenterCloseFailed.
     */
    public static void enterUserCenter(){
        TOPLog.d("TOPCocosPlugin enterUserCenter");
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                sdkManager.enterUserCenter(getCocosActivity());
            }
        });
    }

    /**
     * Calls the SDK directly on the caller's thread rather than through runTaskInUiThread, so it
     * does not depend on an activity being available.
     */
    public static void getUserInfo(){
        TOPLog.d("TOPCocosPlugin getUserInfo");
        sdkManager.getUserInfo(new TOPCallback<TOPUserInfo>() {
            @Override
            public void onSuccess(TOPUserInfo data) {
                CocosMessage cocosMessage = new CocosMessage("UserInfoSuccess");
                if (data != null) {
                    // Pretty-printed with HTML escaping disabled, so characters such as < and & in
                    // user fields reach the script as literal characters; a null user info sends
                    // UserInfoSuccess with no payload.
                    cocosMessage.send(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(data));
                } else {
                    cocosMessage.send();
                }
            }

            @Override
            public void onFailed(TOPError error) {
                CocosMessage cocosMessage = new CocosMessage("UserInfoFailed");
                cocosMessage.sendError(new Gson().toJson(error));
            }
        });
    }

    /**
     * Like getUserInfo, this calls the SDK on the caller's thread without needing an activity.
     */
    public static void getUserBindInfo(){
        TOPLog.d("TOPCocosPlugin getUserBindInfo");
        sdkManager.getUserBindInfo(new TOPCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                CocosMessage cocosMessage = new CocosMessage("UserBindInfoSuccess");
                if (data != null) {
                    // The list is sent as a JSON array, so a two-entry list becomes ["a","b"]; a
                    // null list sends the success tag with no payload.
                    cocosMessage.send(new Gson().toJson(data));
                } else {
                    cocosMessage.send();
                }
            }

            @Override
            public void onFailed(TOPError error) {
                CocosMessage cocosMessage = new CocosMessage("UserBindInfoFailed");
                cocosMessage.sendError(new Gson().toJson(error));
            }
        });
    }

    public static void bindPlatform(String platformType){
        TOPLog.d("TOPCocosPlugin bindPlatform "+ platformType);
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                // The name is checked with isExist and then upper-cased with Locale.ROOT before
                // valueOf, so a lower-case name reaches its upper-case constant regardless of the
                // device language; names isExist rejects produce no call and no message.
                if (PlatformTypeEnum.isExist(platformType)) {
                    sdkManager.bindPlatform(getCocosActivity(), PlatformTypeEnum.valueOf(platformType.toUpperCase(Locale.ROOT)));
                }
            }
        });
    }

    public static void pay(String payParametersJson,String roleParametersJson){
        TOPLog.d("TOPCocosPlugin  pay payParametersJson "+ payParametersJson + "--roleParametersJson--"+roleParametersJson);
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null payment JSON is answered at once with PayFailed carrying code
                // 7001 and the message TOPErrorUtils holds for it, and the SDK is not called.
                if (TextUtils.isEmpty(payParametersJson)) {
                    CocosMessage cocosMessage = new CocosMessage("PayFailed");
                    cocosMessage.sendError(7001, TOPErrorUtils.getTopError(7001).getMessage());
                } else {
                    TOPPayParameters payParameters = new Gson().fromJson(payParametersJson, TOPPayParameters.class);
                    TOPRoleInfo roleInfo = null;
                    // Role info is optional: when its JSON is empty or null, roleInfo stays null
                    // and is passed to sdkManager.pay as null.
                    if (!TextUtils.isEmpty(roleParametersJson)) {
                        roleInfo = new Gson().fromJson(roleParametersJson, TOPRoleInfo.class);
                    }
                    sdkManager.pay(getCocosActivity(), payParameters, roleInfo, new TOPCallback<TOPPaymentData>() {
                        @Override
                        public void onSuccess(TOPPaymentData data) {
                            CocosMessage cocosMessage = new CocosMessage("PaySuccess");
                            // The payment result is serialized with a plain Gson, not the
                            // pretty-printed builder used for user info.
                            cocosMessage.send(new Gson().toJson(data));
                        }

                        @Override
                        public void onFailed(TOPError error) {
                            CocosMessage cocosMessage = new CocosMessage("PayFailed");
                            cocosMessage.sendError(new Gson().toJson(error));
                        }
                    });
                }
            }
        });
    }

    public static void querySkuDetailsOut(String skuList){
        TOPLog.d("TOPCocosPlugin  querySkuDetailsOut skuList "+ skuList);
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as pay, but answered with the PayQueryFailed tag and error code
                // 70010.
                if (TextUtils.isEmpty(skuList)) {
                    CocosMessage cocosMessage = new CocosMessage("PayQueryFailed");
                    cocosMessage.sendError(70010, TOPErrorUtils.getTopError(70010).getMessage());
                } else {
                    // Parsed as a raw List, so Gson chooses default element types: ["a","b"]
                    // becomes a list of two Strings, while JSON numbers would become Doubles.
                    List skuListData =new Gson().fromJson(skuList,List.class);
                    sdkManager.querySkuDetailsOut(getCocosActivity(), skuListData, new TOPCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            CocosMessage cocosMessage = new CocosMessage("PayQuerySuccess");
                            // The SDK already returns a String, so it is forwarded unchanged
                            // without passing through Gson.
                            cocosMessage.send(data);
                        }

                        @Override
                        public void onFailed(TOPError error) {
                            CocosMessage cocosMessage = new CocosMessage("PayQueryFailed");
                            cocosMessage.sendError(new Gson().toJson(error));
                        }
                    });
                }
            }
        });
    }
    public static void release(){
        TOPLog.d("TOPCocosPlugin release");
        runTaskInUiThread(new Runnable() {
            @Override
            public void run() {
                // All five steps share one try, so an exception from onDestroy skips the four
                // unregister calls and leaves the init listeners in place; the exception is only
                // printed.
                try {
                    sdkManager.onDestroy(getCocosActivity());

                    unregisterLoginCallback();
                    unregisterLogoutCallback();
                    unregisterBindStatusCallback();
                    unregisterUserCenterCloseCallback();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Called only from init; the listener stays active for every later login until
     * unregisterLoginCallback runs.
     */
    private static void registerLoginCallback(){
        TOPLog.d("TOPCocosPlugin registerLoginCallback");
        sdkManager.registerLoginCallback(new TOPCallback<TOPUserInfo>() {
            @Override
            public void onSuccess(TOPUserInfo data) {
                CocosMessage cocosMessage = new CocosMessage("LoginSuccess");
                // There is no null check here as in getUserInfo; Gson turns a null user info into
                // the text null rather than an empty message.
                cocosMessage.send(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(data));
            }

            @Override
            public void onFailed(TOPError error) {
                CocosMessage cocosMessage = new CocosMessage("LoginFailed");
                cocosMessage.sendError(new Gson().toJson(error));
            }
        });
    }

    private static void unregisterLoginCallback(){
        TOPLog.d("TOPCocosPlugin unregisterLoginCallback");
        sdkManager.unregisterLoginCallback();
    }

    private static void registerLogoutCallback(){
        TOPLog.d("TOPCocosPlugin registerLogoutCallback");
        sdkManager.registerLogoutCallback(new TOPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                CocosMessage cocosMessage = new CocosMessage("LogoutSuccess");
                cocosMessage.send();
            }

            @Override
            public void onFailed(TOPError error) {
                CocosMessage cocosMessage = new CocosMessage("LogoutFailed");
                cocosMessage.sendError(new Gson().toJson(error));
            }
        });
    }
    private static void unregisterLogoutCallback(){
        TOPLog.d("TOPCocosPlugin unregisterLogoutCallback");
        sdkManager.unregisterLogoutCallback();
    }

    private static void registerUserCenterCloseCallback(){
        TOPLog.d("TOPCocosPlugin registerUserCenterCloseCallback");
        sdkManager.registerUserCenterCloseCallback(new TOPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                CocosMessage cocosMessage = new CocosMessage("UserCenterCloseSuccess");
                cocosMessage.send();
            }

            @Override
            public void onFailed(TOPError error) {
                CocosMessage cocosMessage = new CocosMessage("UserCenterCloseFailed");
                cocosMessage.sendError(new Gson().toJson(error));
            }
        });
    }

    private static void unregisterUserCenterCloseCallback(){
        TOPLog.d("TOPCocosPlugin unregisterUserCenterCloseCallback");
        sdkManager.unregisterUserCenterCloseCallback();
    }

    private static void registerBindStatusCallback(){
        TOPLog.d("TOPCocosPlugin registerBindStatusCallback");
        // TOPBindCallback reports the platform with each result; success sends only the bind data,
        // while failure adds the platform type as a "platform" field.
        sdkManager.registerBindStatusCallback(new TOPBindCallback() {
            @Override
            public void onSuccess(PlatformTypeEnum platformTypeEnum, TOPBindData data) {
                CocosMessage cocosMessage = new CocosMessage("BindSuccess");
                cocosMessage.send(new Gson().toJson(data));
            }

            @Override
            public void onFailed(PlatformTypeEnum platformTypeEnum, TOPError error) {
                CocosMessage cocosMessage = new CocosMessage("BindFailed");
                cocosMessage.put("platform",platformTypeEnum.getType());
                // Sends the code and message as separate values instead of the whole serialized
                // TOPError used by the other failure handlers.
                cocosMessage.sendError(error.getCode(), error.getMessage());
            }
        });
    }

    private static void unregisterBindStatusCallback(){
        TOPLog.d("TOPCocosPlugin unregisterBindStatusCallback");
        sdkManager.unregisterBindStatusCallback();
    }
    /**
     * 在主线程中执行任务
     * @param r
     */
    private static void runTaskInUiThread(Runnable r) {
        // The activity is resolved fresh; when it is null the task is dropped after a debug log,
        // so messages it would have sent, even PayFailed for empty input, never reach the script.
        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it.
        Activity activity = getCocosActivity();
        if(activity != null) {
            activity.runOnUiThread(r);
        }else{
            TOPLog.d("TOPCocosPlugin runTaskInUiThread activity is null");
        }
    }

    /**
     * 设置账户ID
     * @param accountId
     * @return void
     */
    public static void setAccountId(String accountId){
        // This and the analytics methods below run synchronously on the caller's thread and,
        // except activateEvent, need no activity.
        TOPLog.d("TOPCocosPlugin setAccountId");
        analytics.setAccountId(accountId);
    }

    /**
     * 登录事件
     * @param loginType
     */
    public static void loginEvent(String loginType){
        TOPLog.d("TOPCocosPlugin loginEvent");
        analytics.loginEvent(loginType);
    }

    /**
     * 激活事件
     */
    public static void activateEvent(){
        TOPLog.d("TOPCocosPlugin activateEvent");
        // The only analytics call that takes the activity; it is passed exactly as CocosReflection
        // returns it, without a null check.
        analytics.activateEvent(getCocosActivity());
    }

    /**
     * 注册事件
     * @param loginType
     */
    public static void signupEvent(String loginType){
        TOPLog.d("TOPCocosPlugin signupEvent");
        analytics.signupEvent(loginType);
    }

    /**
     * 下单事件
     * @param paramsJson
     */
    public static void orderEvent(String paramsJson){
        TOPLog.d("TOPCocosPlugin orderEvent");
        // Empty or null JSON returns early, so no order event is reported.
        if (TextUtils.isEmpty(paramsJson)) {
            return;
        }
        // Order and purchase events parse into the same TOPPurchaseData bean; only the analytics
        // method receiving it differs.
        TOPPurchaseData orderData = new Gson().fromJson(paramsJson , TOPPurchaseData.class);
        analytics.orderEvent(orderData);
    }

    /**
     * 支付事件
     * @param paramsJson
     */
    public static void purchaseEvent(String paramsJson){
        TOPLog.d("TOPCocosPlugin purchaseEvent");
        // Same early return as orderEvent for empty or null JSON.
        if (TextUtils.isEmpty(paramsJson)) {
            return;
        }
        TOPPurchaseData orderData = new Gson().fromJson(paramsJson , TOPPurchaseData.class);
        analytics.purchaseEvent(orderData);
    }

    /**
     * 新手引导开始事件
     */
    public static void tutorialBeginEvent(){
        TOPLog.d("TOPCocosPlugin tutorialBeginEvent");
        analytics.tutorialBeginEvent();
    }

    /**
     * 新手引导完成事件
     * @param tutorialName
     * @param isSuccess
     */
    public static void tutorialCompleteEvent(String tutorialName,boolean isSuccess){
        TOPLog.d("TOPCocosPlugin tutorialCompleteEvent");
        analytics.tutorialCompleteEvent(tutorialName, isSuccess);
    }

    /**
     * 升级事件
     * @param level
     * @param character
     */
    public static void levelUpEvent(int level,String character){
        TOPLog.d("TOPCocosPlugin levelUpEvent");
        analytics.levelUpEvent(level, character);
    }

    /**
     * 成就事件
     * @param achievementId
     */
    public static void unlockAchievementEvent(String achievementId){
        TOPLog.d("TOPCocosPlugin unlockAchievementEvent");
        analytics.unlockAchievementEvent(achievementId);
    }

    /**
     * 分享事件
     * @param type
     * @param category
     * @param itemId
     */
    public static void shareEvent(String type,String category,String itemId){
        TOPLog.d("TOPCocosPlugin shareEvent");
        analytics.shareEvent(type, category, itemId);
    }

    /**
     * 虚拟货币获取
     * @param category
     * @param quantity
     */
    public static void earnVirtualCurrencyEvent(String category , int quantity){
        TOPLog.d("TOPCocosPlugin earnVirtualCurrencyEvent");
        analytics.earnVirtualCurrencyEvent(category, quantity);
    }

    /**
     * 虚拟货币消耗
     * @param category
     * @param quantity
     * @param itemId
     */
    public static void spendVirtualCurrencyEvent(String category ,int quantity,String itemId){
        TOPLog.d("TOPCocosPlugin spendVirtualCurrencyEvent");
        analytics.spendVirtualCurrencyEvent(category, quantity, itemId);
    }

    /**
     * 关卡开始
     * @param category
     */
    public static void levelStartEvent(String category){
        TOPLog.d("TOPCocosPlugin levelStartEvent");
        analytics.levelStartEvent(category);
    }

    /**
     * 关卡结束
     * @param category
     * @param isWin
     */
    public static void levelEndEvent(String category,boolean isWin){
        TOPLog.d("TOPCocosPlugin levelEndEvent");
        analytics.levelEndEvent(category, isWin);
    }

    /**
     * 自定义事件上报
     * @param eventName 自定义事件名称
     * @param paramsJson 字符串类型的json串 ,不能包含内嵌的json字符串,
     *                   正确事例：{"params1":"abc","params2":"abc123"}
     *                   错误事例：{"params1":"abc","params2":"abc123","params3":{"params4":"abc"}}
     * @param channelType 数据上报的类型
     */
    public static void report(String eventName  , String paramsJson , String channelType){
        TOPLog.d("TOPCocosPlugin report paramsJson="+ paramsJson + "--channelType="+ channelType);

        Map<String, String> properties = null;
        // When paramsJson is null, properties stays null and is passed on to analytics.report as
        // null.
        if (paramsJson != null) {
            // The anonymous TypeToken subclass keeps the generic type HashMap<String, String> at
            // run time, so {"params1":"abc","params2":"abc123"} becomes a two-entry map; a nested
            // object cannot be read as a String value, which is why the Javadoc forbids it.
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            properties = new Gson().fromJson(paramsJson, type);
        }

        // valueOf needs the exact constant name, and no upper-casing is applied here as in
        // bindPlatform; when isExist rejects the type, nothing is reported.
        if (TOPDataChannelType.isExist(channelType)) {
            analytics.report(eventName, properties, TOPDataChannelType.valueOf(channelType));
        }
    }
}
