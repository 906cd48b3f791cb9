/*
 * Persists email login state: the last email in one preferences file and the user's fields in
 * another, also mirroring token and logged flag into shared Constants.
 */
package com.dradatro.topsdk.email.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.data.util.SPUtils;
import com.dradatro.topsdk.email.bean.TOPEmailUserInfo;

public class TOPEmailSPUtils {

    private static final String EMAIL_DATA = "top_email_data";

    private static final String FILE_USER_DATA = "top_user_data";

    public static String getEmail(Context context) {
        // Returns "" when no email is saved; the cast holds because a String default selects
        // getString.
        return (String) SPUtils.get(context, EMAIL_DATA, "email", "");
    }

    public static void saveEmailToSP(Context context, String email) {
        SharedPreferences.Editor sp = SPUtils.getSPEdit(context, EMAIL_DATA);
        sp.putString("email", email);
        sp.apply();
    }

    public static void saveUserInfoToSP(Context context, TOPEmailUserInfo data) {
        // A null user still marks the session logged in, storing empty id, name and token.
        Constants.token = data != null ? data.getToken() : "";
        Constants.logged = true;
        SharedPreferences.Editor sp = SPUtils.getSPEdit(context, FILE_USER_DATA);
        sp.putBoolean("logged", 1 == 1);
        sp.putString("app_user_id", data != null ? data.getId() : "");
        sp.putString("userName", data != null ? data.getName() : "");
        sp.putString("token", data != null ? data.getToken() : "");
        sp.apply();
    }
}
