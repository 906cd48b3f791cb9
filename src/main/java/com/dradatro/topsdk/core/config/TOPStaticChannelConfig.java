/*
 * Seven static values, all filled by one init call from the parsed settings. Before init the lists
 * and defaultLogin are null and the switches false. The getters hand out what the last init
 * stored.
 */
package com.dradatro.topsdk.core.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel settings from assets/top_sdk_config.json: the login platforms, the pay plugin tags and
 * the login screen switches. Filled by TOPInitManager during init.
 */
public class TOPStaticChannelConfig {

    /**
     * 登录方式，例如 GUEST、EMAIL、GOOGLE、FACEBOOK
     */
    private static List<String> auth;
    /**
     * 支付方式，例如 GOOGLE_IAP
     */
    private static List<String> payment;
    /**
     * 默认登录方式，空字符串表示没有
     */
    private static String defaultLogin;
    /**
     * Stays false until init reads autoLoginFirstTime.
     */
    private static boolean autoLoginFirstTime;
    private static boolean agreementCheck;
    private static boolean welcomeToast;
    private static boolean logoutToast;

    /**
     * Reads the channel keys of the settings. A missing key or a value of the wrong type throws.
     */
    public static void init(JSONObject settings) throws JSONException {
        // getJSONArray throws when the key is missing or is not an array. The keys are read in
        // this order, so a throw partway leaves the earlier values already replaced and the later
        // ones as they were.
        auth = toList(settings.getJSONArray("auth"));
        payment = toList(settings.getJSONArray("payment"));
        defaultLogin = settings.getString("defaultLogin");
        autoLoginFirstTime = settings.getBoolean("autoLoginFirstTime");
        agreementCheck = settings.getBoolean("agreementCheck");
        welcomeToast = settings.getBoolean("welcomeToast");
        logoutToast = settings.getBoolean("logoutToast");
    }

    /**
     * Builds a new list on each call, so every init stores fresh lists.
     */
    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getString throws when the index is out of range or the value is null.
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Returns the stored list itself, not a copy; TOPPlatformConfig.init reads it during init.
     */
    public static List<String> getAuth() {
        return auth;
    }

    /**
     * Returns the stored list itself; init passes it to TOPPayPluginFactory.
     */
    public static List<String> getPayment() {
        return payment;
    }

    /**
     * Null before init; after init an empty string means no default login.
     */
    public static String getDefaultLogin() {
        return defaultLogin;
    }

    /**
     * 默认登录方式是否只在首次登录时自动执行
     */
    public static boolean isAutoLoginFirstTime() {
        return autoLoginFirstTime;
    }

    /**
     * 登录前是否需要用户同意协议
     */
    public static boolean isAgreementCheck() {
        return agreementCheck;
    }

    /**
     * 登录成功后是否显示欢迎横幅
     */
    public static boolean isWelcomeToast() {
        return welcomeToast;
    }

    /**
     * 游客登出时是否显示提示
     */
    public static boolean isLogoutToast() {
        return logoutToast;
    }
}
