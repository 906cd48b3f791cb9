/*
 * Sends the SDK's analytics calls to AppsFlyer by turning each typed event into a parameter map
 * and calling logEvent. init must run first: it reads the dev key and debug flag from resources,
 * registers the conversion listener, adds the Android ID and starts tracking. Until init succeeds,
 * appsflyer stays null and every event method returns without doing anything. Some keys are
 * AppsFlyer's predefined names and some are plain strings from the custom interfaces, so one map
 * can mix both naming styles.
 */
package com.dradatro.topsdk.appsflyer.handler;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dradatro.topsdk.appsflyer.R;
import com.dradatro.topsdk.appsflyer.commom.CustomAFInAppEventParameterName;
import com.dradatro.topsdk.appsflyer.commom.CustomAFInAppEventType;
import com.dradatro.topsdk.data.analytics.IAnalyticsHandler;
import com.dradatro.topsdk.data.analytics.TOPDataChannelType;
import com.dradatro.topsdk.data.analytics.TOPPurchaseData;
import com.dradatro.topsdk.data.common.BasicConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer 监控
 */
public class AppsFlyerHandler implements IAnalyticsHandler {

    /**
     * Holds the application context from init, which every logEvent call is given.
     */
    private Context context;

    /**
     * Null until init gets a non-null context; the event methods test this field to tell whether
     * init has run.
     */
    private AppsFlyerLib appsflyer;

    public AppsFlyerHandler() {

    }

    @Override
    public void init(Context context) {
        if (context == null) {
            return;
        }

        // Keeps the application context instead of the caller's context, so the handler doesn't
        // hold a short-lived Activity.
        this.context = context.getApplicationContext();

        String devKey = this.context.getString(R.string.af_dev_key);

        appsflyer = AppsFlyerLib.getInstance();

        appsflyer.setDebugLog(this.context.getResources().getBoolean(R.bool.appsflyer_enable_debug_log));

        //初始化监听
        appsflyer.init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("AppsFlyer", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d("AppsFlyer", "onAppOpenAttribution: This is fake call.");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer", "error onAttributionFailure : " + errorMessage);
            }
        }, context);

        //补充安卓 id
        try {
            // Any exception while reading ANDROID_ID is caught, so start below still runs without
            // it.
            appsflyer.setAndroidIdData(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }

        appsflyer.start(context);
    }

    /**
     * Nothing happens on activate.
     */
    @Override
    public void activate(Context context) {

    }

    @Override
    public TOPDataChannelType getChannelType() {
        return TOPDataChannelType.Appsflyer;
    }

    @Override
    public void setAccountId(String userId) {
        if (appsflyer == null) {
            return;
        }

        appsflyer.setCustomerUserId(userId);
    }

    @Override
    public void loginEvent(String loginType) {
        if (appsflyer == null) {
            return;
        }

        // When BasicConstants.uid is set, it overrides any user id given earlier through
        // setAccountId before the login event is sent.
        if (!TextUtils.isEmpty(BasicConstants.uid)) {
            appsflyer.setCustomerUserId(BasicConstants.uid);
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(CustomAFInAppEventParameterName.METHOD, loginType);
        // The event name is the literal af_login, not a constant from the event-type interfaces.
        appsflyer.logEvent(context, "af_login", eventValue);
    }


    @Override
    public void signupEvent(String signupMethod) {
        if (appsflyer == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();

        // The constant's spelling matches the library's own field name.
        eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, signupMethod);
        appsflyer.logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
    }

    @Override
    public void purchaseEvent(TOPPurchaseData purchaseData) {
        // A null purchase is dropped without logging anything.
        if (appsflyer == null || purchaseData == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REVENUE, purchaseData.getRevenue());
        eventValue.put(AFInAppEventParameterName.CURRENCY, purchaseData.getCurrency());
        eventValue.put(AFInAppEventParameterName.QUANTITY, purchaseData.getQuantity());
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, purchaseData.getProductId());
        eventValue.put(AFInAppEventParameterName.ORDER_ID, purchaseData.getOrderId());
        eventValue.put(AFInAppEventParameterName.RECEIPT_ID, purchaseData.getReceiptId());

        appsflyer.logEvent(context, AFInAppEventType.PURCHASE, eventValue);
    }

    /**
     * Orders are not reported to AppsFlyer.
     */
    @Override
    public void orderEvent(TOPPurchaseData purchaseData) {

    }

    @Override
    public void tutorialBeginEvent() {
        if (appsflyer == null) {
            return;
        }

        // Sent with a null parameter map, since tutorial begin has no parameters.
        appsflyer.logEvent(context, CustomAFInAppEventType.TUTORIAL_BEGIN, null);
    }

    @Override
    public void tutorialCompleteEvent(String tutorialId, boolean success) {
        if (appsflyer == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.CONTENT, tutorialId);
        // Uses AppsFlyer's predefined SUCCESS key, while levelEndEvent uses the custom plain
        // success key.
        eventValue.put(AFInAppEventParameterName.SUCCESS, success);

        appsflyer.logEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, eventValue);
    }

    @Override
    public void levelUpEvent(int level, String roleName) {
        if (appsflyer == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.LEVEL, level);
        eventValue.put(CustomAFInAppEventParameterName.ROLE_NAME, roleName);
        appsflyer.logEvent(context, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
    }

    @Override
    public void unlockAchievementEvent(String achievementId) {
        // This is the only event that also drops an empty id.
        if (appsflyer == null || TextUtils.isEmpty(achievementId)) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.ACHIEVEMENT_ID, achievementId);
        appsflyer.logEvent(context, AFInAppEventType.ACHIEVEMENT_UNLOCKED, eventValue);
    }

    @Override
    public void shareEvent(String channel, String type, String id) {
        if (appsflyer == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(CustomAFInAppEventParameterName.METHOD, channel);
        // The share type goes under two keys: AppsFlyer's description key and the plain
        // content_type key.
        eventValue.put(AFInAppEventParameterName.DESCRIPTION, type);
        eventValue.put(CustomAFInAppEventParameterName.CONTENT_TYPE, type);
        eventValue.put(CustomAFInAppEventParameterName.CONTENT_ID, id);

        appsflyer.logEvent(context, AFInAppEventType.SHARE, eventValue);
    }

    @Override
    public void earnVirtualCurrencyEvent(String currencyName, int earnedAmount) {
        if (appsflyer == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.VIRTUAL_CURRENCY_NAME, currencyName);
        eventValue.put(CustomAFInAppEventParameterName.COUNT, earnedAmount);

        appsflyer.logEvent(context, CustomAFInAppEventType.EARN_VIRTUAL_CURRENCY, eventValue);
    }

    @Override
    public void spendVirtualCurrencyEvent(String currencyName, int spentAmount, String contentId) {
        if (appsflyer == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.VIRTUAL_CURRENCY_NAME, currencyName);
        eventValue.put(CustomAFInAppEventParameterName.COUNT, spentAmount);
        // The contentId argument is stored under the goods_name key.
        eventValue.put(CustomAFInAppEventParameterName.GOODS_NAME, contentId);

        appsflyer.logEvent(context, CustomAFInAppEventType.SPEND_VIRTUAL_CURRENCY, eventValue);
    }

    @Override
    public void levelStartEvent(String levelName) {
        if (appsflyer == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(CustomAFInAppEventParameterName.LEVEL_NAME, levelName);

        appsflyer.logEvent(context, CustomAFInAppEventType.LEVEL_START, eventValue);
    }

    @Override
    public void levelEndEvent(String levelName, boolean success) {
        if (appsflyer == null) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(CustomAFInAppEventParameterName.LEVEL_NAME, levelName);
        eventValue.put(CustomAFInAppEventParameterName.SUCCESS, success);

        appsflyer.logEvent(context, CustomAFInAppEventType.LEVEL_END, eventValue);
    }

    @Override
    public void report(String eventName, Map<String, String> ext, TOPDataChannelType channel) {
        if (appsflyer == null) {
            return;
        }

        if (ext != null) {
            // Copies into a Map<String, Object> because logEvent takes that type and a Map<String,
            // String> can't be passed directly.
            appsflyer.logEvent(context, eventName, new HashMap<String, Object>(ext));
        } else {
            appsflyer.logEvent(context, eventName, null);
        }
    }

}
