/*
 * Sends the SDK's analytics calls to Facebook App Events as the Facebook channel of
 * IAnalyticsHandler. init keeps the application context, turns on Facebook SDK debug logging when
 * a boolean resource asks for it, and creates the AppEventsLogger. Every event method returns
 * silently while that logger is null, so nothing is sent until init has run with a non-null
 * context. Each method builds a Bundle and maps its arguments either onto Facebook standard event
 * names and parameters from AppEventsConstants or onto the custom names and keys from the two
 * constant interfaces, while report forwards any event name with string parameters.
 */
package com.dradatro.topsdk.facebook.data.handler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.dradatro.topsdk.data.analytics.IAnalyticsHandler;
import com.dradatro.topsdk.data.analytics.TOPDataChannelType;
import com.dradatro.topsdk.data.analytics.TOPPurchaseData;
import com.dradatro.topsdk.data.common.BasicConstants;
import com.dradatro.topsdk.facebook.data.R;
import com.dradatro.topsdk.facebook.data.commom.FacebookInAppEventParameterName;
import com.dradatro.topsdk.facebook.data.commom.FacebookInAppEventType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class FacebookDataHandler implements IAnalyticsHandler {

    /**
     * Held as the application context, so the handler does not keep a reference to the Activity
     * that was passed in.
     */
    private Context context;

    /**
     * Null until init succeeds; each event method checks it first and does nothing while it is
     * null.
     */
    private AppEventsLogger appEventsLogger;

    @Override
    public void init(Context context) {
        // A null context leaves the logger null, so every later event call becomes a no-op.
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        boolean enableDebug = this.context.getResources()
                .getBoolean(R.bool.facebook_data_enable_debug_log);
        // When the facebook_data_enable_debug_log resource is true, SDK debug mode is switched on
        // and APP_EVENTS logging is added, so the SDK logs the app events it handles.
        if (enableDebug) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        appEventsLogger = AppEventsLogger.newLogger(this.context);
    }

    @Override
    public void activate(Context context) {
        if (appEventsLogger == null) {
            return;
        }
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }

    @Override
    public TOPDataChannelType getChannelType() {
        return TOPDataChannelType.Facebook;
    }

    @Override
    public void setAccountId(String accountId) {
        // A static setter on AppEventsLogger, so it takes effect even before init has created a
        // logger.
        AppEventsLogger.setUserID(accountId);
    }

    @Override
    public void loginEvent(String method) {
        // When BasicConstants.uid is set, it replaces the user id before the login event is
        // logged; this runs ahead of the logger check, so it applies even if init has not run.
        if (!TextUtils.isEmpty(BasicConstants.uid)) {
            AppEventsLogger.setUserID(BasicConstants.uid);
        }
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FacebookInAppEventParameterName.METHOD, method);
        appEventsLogger.logEvent(FacebookInAppEventType.LOGIN, bundle);
    }

    @Override
    public void signupEvent(String method) {
        // Uses the standard completed-registration event, with the sign-up method stored under the
        // standard registration-method parameter.
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
                bundle);
    }

    @Override
    public void orderEvent(TOPPurchaseData data) {
        // Logs a standard initiated-checkout event whose value is the revenue; the order id goes
        // under the standard content id, while product and receipt ids use the custom keys.
        if (appEventsLogger == null || data == null) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, data.getQuantity());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, data.getOrderId());
        parameters.putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, "1");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, data.getCurrency());

        parameters.putString(FacebookInAppEventParameterName.PRODUCT_ID, data.getProductId());
        parameters.putString(FacebookInAppEventParameterName.RECEIPT_ID, data.getReceiptId());

        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
                data.getRevenue(),
                parameters);
    }

    @Override
    public void purchaseEvent(TOPPurchaseData data) {
        if (appEventsLogger == null || data == null) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, data.getQuantity());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, data.getOrderId());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, data.getCurrency());

        parameters.putString(FacebookInAppEventParameterName.PRODUCT_ID, data.getProductId());
        parameters.putString(FacebookInAppEventParameterName.RECEIPT_ID, data.getReceiptId());

        // data.getCurrency() must be an ISO 4217 code such as "USD", because Currency.getInstance
        // throws for anything else. BigDecimal.valueOf goes through the double's string form, so a
        // revenue of 4.99 becomes exactly 4.99.
        appEventsLogger.logPurchase(BigDecimal.valueOf(data.getRevenue()),
                Currency.getInstance(data.getCurrency()),
                parameters);
    }

    @Override
    public void tutorialBeginEvent() {
        if (appEventsLogger == null) {
            return;
        }
        appEventsLogger.logEvent(FacebookInAppEventType.TUTORIAL_BEGIN);
    }

    @Override
    public void tutorialCompleteEvent(String contentName, boolean success) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentName);
        // Success is sent as an int, 1 for true and 0 for false.
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,
                bundle);
    }

    @Override
    public void levelUpEvent(int level, String roleName) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The level is sent as a string, so level 12 becomes "12" under the standard level
        // parameter, with the role name under a custom key.
        bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, "" + level);
        bundle.putString(FacebookInAppEventParameterName.ROLE_NAME, roleName);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,
                bundle);
    }

    @Override
    public void unlockAchievementEvent(String description) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT,
                bundle);
    }

    @Override
    public void shareEvent(String method, String contentType, String contentId) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FacebookInAppEventParameterName.METHOD, method);
        bundle.putString(FacebookInAppEventParameterName.CONTENT_TYPE, contentType);
        bundle.putString(FacebookInAppEventParameterName.CONTENT_ID, contentId);
        appEventsLogger.logEvent(FacebookInAppEventType.SHARE,
                bundle);
    }

    @Override
    public void earnVirtualCurrencyEvent(String name, int count) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FacebookInAppEventParameterName.NAME, name);
        // The count is sent as a string, for example 5 becomes "5", in a custom
        // earn_virtual_currency event that carries no value amount.
        bundle.putString(FacebookInAppEventParameterName.COUNT, "" + count);
        appEventsLogger.logEvent(FacebookInAppEventType.EARN_VIRTUAL_CURRENCY,
                bundle);
    }

    @Override
    public void spendVirtualCurrencyEvent(String contentId, int count, String goodsName) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        // The spent amount goes in as a string under the custom count key, not as the event's
        // value, and the goods name goes under the custom goods_name key.
        bundle.putString(FacebookInAppEventParameterName.COUNT, "" + count);
        bundle.putString(FacebookInAppEventParameterName.GOODS_NAME,
                goodsName);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS,
                bundle);
    }

    @Override
    public void levelStartEvent(String levelName) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FacebookInAppEventParameterName.LEVEL_NAME,
                levelName);
        appEventsLogger.logEvent(FacebookInAppEventType.LEVEL_START,
                bundle);
    }

    @Override
    public void levelEndEvent(String levelName, boolean success) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FacebookInAppEventParameterName.LEVEL_NAME,
                levelName);
        // As in tutorialCompleteEvent, success is sent as 1 or 0.
        bundle.putInt(FacebookInAppEventParameterName.SUCCESS, success ? 1 : 0);
        appEventsLogger.logEvent(FacebookInAppEventType.LEVEL_END,
                bundle);
    }

    @Override
    public void report(String eventName, Map<String, String> params,
            TOPDataChannelType channelType) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // A null map still logs the event, with an empty bundle; each entry is copied as a string.
        // The channelType argument is not used here.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        appEventsLogger.logEvent(eventName, bundle);
    }
}
