/*
 * Forwards the SDK's analytics calls to Firebase Analytics, mapping each game or account event
 * onto a Firebase standard event and its parameter bundle. init must be called before anything is
 * logged, because every logging method and setAccountId return silently while the
 * FirebaseAnalytics instance is null. activate and orderEvent do nothing. report sends an
 * arbitrary event name with string parameters, for events that have no dedicated method.
 */
package com.dradatro.topsdk.firebase.handler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dradatro.topsdk.data.analytics.IAnalyticsHandler;
import com.dradatro.topsdk.data.analytics.TOPDataChannelType;
import com.dradatro.topsdk.data.analytics.TOPPurchaseData;
import com.dradatro.topsdk.data.common.BasicConstants;
import com.dradatro.topsdk.firebase.commom.FirebaseInAppEventParameterName;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FirebaseHandler implements IAnalyticsHandler {

    /**
     * Null until init; every logging method checks it and drops the call while it is still null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Nothing happens on activation; init alone sets up Firebase.
     */
    @Override
    public void activate(Context context) {

    }

    @Override
    public TOPDataChannelType getChannelType() {
        return TOPDataChannelType.Firebase;
    }

    @Override
    public void setAccountId(String accountId) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.setUserId(accountId);
    }

    @Override
    public void loginEvent(String loginType) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        // The user id is refreshed from the shared uid before the login event, so the event is
        // attributed to it; an empty or null uid leaves the previously set id in place.
        if (!TextUtils.isEmpty(BasicConstants.uid)) {
            mFirebaseAnalytics.setUserId(BasicConstants.uid);
        }

        Bundle bundle = new Bundle();
        // The login type is sent as the method parameter, e.g. loginType "facebook" gives
        // method=facebook.
        bundle.putString(FirebaseAnalytics.Param.METHOD, loginType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    @Override
    public void signupEvent(String signType) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, signType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    @Override
    public void purchaseEvent(TOPPurchaseData purchase) {
        // A null purchase is ignored rather than logged with empty values.
        if (mFirebaseAnalytics == null || purchase == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // Revenue is sent as a double value with its currency, the order id goes under the custom
        // order_id key and the receipt id goes under the transaction id.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, purchase.getRevenue());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, purchase.getCurrency());
        bundle.putString(FirebaseInAppEventParameterName.ORDER_ID, purchase.getOrderId());
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchase.getReceiptId());

        // The product is sent as a single-element items array, e.g. productId p1 and quantity 2
        // give items=[{item_id=p1, quantity=2}].
        Bundle itemBundle = new Bundle();
        itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, purchase.getProductId());
        itemBundle.putInt(FirebaseAnalytics.Param.QUANTITY, purchase.getQuantity());
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[]{itemBundle});
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    /**
     * Orders are not logged to Firebase; only purchaseEvent reports a transaction.
     */
    @Override
    public void orderEvent(TOPPurchaseData order) {

    }

    @Override
    public void tutorialBeginEvent() {
        if (mFirebaseAnalytics == null) {
            return;
        }
        // Tutorial begin carries no parameters, so a null bundle is passed.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
    }

    @Override
    public void tutorialCompleteEvent(String tutorialName, boolean onboarded) {

        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // The tutorial name uses the custom tutorial_name key, and onboarded is reported as the
        // success flag.
        bundle.putString(FirebaseInAppEventParameterName.TUTORIAL_NAME, tutorialName);
        bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, onboarded);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
    }

    @Override
    public void levelUpEvent(int level, String character) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.LEVEL, level);
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, character);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
    }

    @Override
    public void unlockAchievementEvent(String achievementId) {
        // An empty or null achievement id drops the event.
        if (mFirebaseAnalytics == null || TextUtils.isEmpty(achievementId)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
    }

    @Override
    public void shareEvent(String shareType, String shareMedia, String shareObject) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // Share type, media and object map onto method, content type and item id.
        bundle.putString(FirebaseAnalytics.Param.METHOD, shareType);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, shareMedia);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, shareObject);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    @Override
    public void earnVirtualCurrencyEvent(String gameActionType, int gameActionNum) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // The action type becomes the currency name and the count becomes the integer value, e.g.
        // ("gold", 50) logs currency gold with value 50.
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, gameActionType);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, gameActionNum);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);
    }

    @Override
    public void spendVirtualCurrencyEvent(String gameResourceType, int gameResourceNum, String gameActionType) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, gameResourceType);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, gameResourceNum);
        // The action that spent the resource is stored as the item name.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, gameActionType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
    }

    @Override
    public void levelStartEvent(String levelId) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // The level id is sent as the level name, the same key that levelEndEvent uses, so start
        // and end events can be matched.
        bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelId);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundle);
    }

    @Override
    public void levelEndEvent(String levelId, boolean isSuccess) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelId);
        bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, isSuccess);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, bundle);
    }

    @Override
    public void report(String action, Map<String, String> params, TOPDataChannelType channelType) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // Each map entry becomes a string parameter under its own key; with a null map the action
        // is still logged, with an empty bundle.
        if (params != null) {
            Set<Entry<String, String>> entries = params.entrySet();
            for (Entry<String, String> entry : entries) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        // The action string is used directly as the Firebase event name.
        mFirebaseAnalytics.logEvent(action, bundle);
    }

}
