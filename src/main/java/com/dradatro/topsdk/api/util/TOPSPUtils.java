/*
 * Stores the signed-in user's id, name, token and guest flag in the top_user_data preferences
 * file, and a first-login flag in a separate top_login file. It also copies the login state into
 * the static Constants fields. saveUserInfoToSP marks the session logged in and stores the token.
 * updateUserInfoToSP rewrites id, name and guest flag but leaves token and logged alone.
 * clearSpUserData wipes only the user file, so the first-login flag survives a logout.
 */
package com.dradatro.topsdk.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.data.util.SPUtils;

/**
 * 登录数据保存工具类
 */
public class TOPSPUtils {
    private final static String FILE_LOGIN = "top_login";//首次登录标记
    private final static String FILE_USER_DATA = "top_user_data";//登录用户数据

    /**
     * save user
     */
    public static void saveUserInfoToSP(Context mContext, TOPUserInfo userInfo) {
        // A null userInfo still sets logged to true, with empty id, name and token. isGuest is not
        // written here, so isGuest() keeps its earlier value, or true if it was never set.
        Constants.token = (userInfo != null) ? userInfo.getToken() : "";
        Constants.logged = true;
        SharedPreferences.Editor editor = SPUtils.getSPEdit(mContext, FILE_USER_DATA);
        editor.putBoolean("logged", true);
        editor.putString("app_user_id", userInfo != null ? userInfo.getId() : "");
        editor.putString("userName", userInfo != null ? userInfo.getName() : "");
        editor.putString("token", userInfo != null ? userInfo.getToken() : "");
        editor.apply();
    }

    /**
     * get user info
     */
    public static TOPUserInfo getUserInfo4SP(Context mContext) {
        // Builds a new object from the stored strings, each defaulting to an empty string; the
        // guest flag is not copied onto it.
        TOPUserInfo userInfo = new TOPUserInfo();
        userInfo.setId((String) SPUtils.get(mContext, FILE_USER_DATA, "app_user_id", ""));
        userInfo.setName((String) SPUtils.get(mContext, FILE_USER_DATA, "userName", ""));
        userInfo.setToken((String) SPUtils.get(mContext, FILE_USER_DATA, "token", ""));
        return userInfo;
    }

    public static void updateUserInfoToSP(Context mContext, TOPUserInfo userInfo) {
        SharedPreferences.Editor editor = SPUtils.getSPEdit(mContext, FILE_USER_DATA);
        editor.putString("app_user_id", userInfo != null ? userInfo.getId() : "");
        editor.putString("userName", userInfo != null ? userInfo.getName() : "");
        // A null userInfo is stored as a guest.
        editor.putBoolean("isGuest", (userInfo == null || userInfo.isGuest()));
        editor.apply();
    }

    public static boolean isLogin(Context mContext) {
        return (boolean) SPUtils.get(mContext, FILE_USER_DATA, "logged", false);
    }

    public static boolean isGuest(Context mContext) {
        // Defaults to true, so a user counts as a guest until updateUserInfoToSP stores false.
        return (boolean) SPUtils.get(mContext, FILE_USER_DATA, "isGuest", true);
    }

    public static String getAppUserId(Context mContext) {
        return (String) SPUtils.get(mContext, FILE_USER_DATA, "app_user_id", "");
    }

    public static String getUserName(Context mContext) {
        return (String) SPUtils.get(mContext, FILE_USER_DATA, "userName", "");
    }

    public static String getToken(Context mContext) {
        return (String) SPUtils.get(mContext, FILE_USER_DATA, "token", "");
    }

    public static void clearSpUserData(Context mContext) {
        Constants.uid = "";
        Constants.token = "";
        Constants.logged = false;
        // Clears all keys in top_user_data, including logged, token and isGuest.
        SPUtils.clear(mContext, FILE_USER_DATA, false);
    }

    public static boolean isFirstLogin(Context mContext) {
        return (boolean) SPUtils.get(mContext, FILE_LOGIN, "is_first_login", true);
    }

    public static void setFirstLogin(Context mContext, boolean isFirstLogin) {
        SPUtils.put(mContext, FILE_LOGIN, "is_first_login", isFirstLogin, false);
    }
}
