/*
 * Init first parses the settings and picks the app id. Any failure there is answered with error
 * 7020 before Constants or the platforms are touched. On success it writes Constants, then starts
 * networking, the login platforms from the auth list, the pay plugins from the payment list and
 * TOPData, in that order. Both outcomes reach the callback through a post to the main looper,
 * never inside the init call itself. initSuccess tracks the latest attempt for isInitSuccess.
 */
package com.dradatro.topsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.config.TOPStaticNetConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.plugin.TOPPayPluginFactory;
import com.dradatro.topsdk.data.TOPData;
import com.zorro.networking.AndroidNetworking;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * SDK init: reads assets/top_sdk_config.json, fills Constants and the configs, starts networking,
 * the login platforms, the pay plugins and analytics, then answers on the main thread.
 */
public class TOPInitManager {

    /**
     * 配置文件名，位于 assets
     */
    private static final String SETTINGS_FILE = "top_sdk_config.json";

    /**
     * 初始化失败（配置缺失或无效、appId 为空）
     */
    private static final int INIT_FAILED_CODE = 7020;

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static TOPInitManager manager;

    private Context applicationContext;

    /**
     * Reset to false at the start of every init, so a failed re-init reports false. It is set to
     * true only after every start step has returned; volatile lets other threads see the latest
     * value.
     */
    private volatile boolean initSuccess;

    public static TOPInitManager getInstance() {
        if (manager == null) {
            synchronized (TOPInitManager.class) {
                if (manager == null) {
                    manager = new TOPInitManager();
                }
            }
        }
        return manager;
    }

    /**
     * Init with the app id of the settings file.
     */
    public void init(Context context, TOPCallback<Boolean> callback) {
        init(context, null, false, callback);
    }

    /**
     * Init with the given app id in place of the one in the settings file.
     */
    public void init(Context context, String appId, TOPCallback<Boolean> callback) {
        init(context, appId, true, callback);
    }

    /**
     * appIdGiven keeps an explicit null or empty app id from falling back to the settings file;
     * such a call fails with 7020 instead.
     */
    private void init(Context context, String appId, boolean appIdGiven, final TOPCallback<Boolean> callback) {
        initSuccess = false;
        applicationContext = context.getApplicationContext();
        String channelId;
        try {
            // The file is read even when the app id is given, because the channel id and both
            // configs come only from it.
            JSONObject settings = new JSONObject(readSettings(context));
            if (!appIdGiven) {
                // optString gives "" for a missing key, so a file without appId fails at the empty
                // check below, not with a JSONException.
                appId = settings.optString("appId");
            }
            if (TextUtils.isEmpty(appId)) {
                TOPLog.e("init failed: the app id is empty");
                answerFailed(callback);
                return;
            }
            // getString throws when channelId is missing; the catch below turns that into 7020
            // before either config has been filled.
            channelId = settings.getString("channelId");
            TOPStaticChannelConfig.init(settings);
            TOPStaticNetConfig.init(settings);
        } catch (IOException | JSONException e) {
            TOPLog.e("init failed: assets/" + SETTINGS_FILE + " is missing or invalid: " + e.getMessage());
            answerFailed(callback);
            return;
        }
        // Constants are written only after all reads succeed, so a failed init leaves the previous
        // values in place.
        Constants.appId = appId;
        Constants.channelId = channelId;
        // A fresh trace id on every successful init ties the logs of this session together.
        Constants.traceId = UUID.randomUUID().toString();

        AndroidNetworking.initialize(context);
        // Reads the auth list that TOPStaticChannelConfig.init filled above, so it must run after
        // that call.
        TOPPlatformConfig.init(TOPStaticChannelConfig.getAuth());
        TOPPayPluginFactory.getInstance().initPlugins(context, TOPStaticChannelConfig.getPayment());
        TOPData.getInstance().init(context);

        // If one of the start steps above throws, the exception reaches the caller, initSuccess
        // stays false and the callback is never called.
        initSuccess = true;
        TOPLog.d("init success, appId " + Constants.appId + ", channel " + Constants.channelId
                + ", platforms " + TOPPlatformConfig.getEnabledPlatform());
        // The answer is posted even when init runs on the main thread, so the callback always runs
        // after init has returned.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    /**
     * Joins the lines with '\n'. A missing asset makes open throw an IOException, which init
     * reports as 7020; the reader is closed on every path.
     */
    private String readSettings(Context context) throws IOException {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(SETTINGS_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        }
        return builder.toString();
    }

    private void answerFailed(final TOPCallback<Boolean> callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(TOPErrorUtils.getTopError(INIT_FAILED_CODE));
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // A handler bound to the main looper works from any calling thread; a new one is made per
        // post.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * Set by init, so null before the first init call.
     */
    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Only switches the non-error log levels of TOPLog.
     */
    public void setDebugEnabled(boolean isDebug) {
        TOPLog.setDebug(isDebug);
    }
}
