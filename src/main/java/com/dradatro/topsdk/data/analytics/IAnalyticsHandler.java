/*
 * Contract that each analytics channel implements so TOPData can call it with no compile-time
 * dependency on the channel's module. init is called once, when TOPData loads the channel and
 * before any event reaches it. getChannelType decides which targeted custom reports the channel
 * receives.
 */
package com.dradatro.topsdk.data.analytics;

import android.content.Context;

import java.util.Map;

/**
 * One analytics channel (AppsFlyer, Facebook, Firebase). {@link com.dradatro.topsdk.data.TOPData}
 * creates each by class name (public no-arg constructor), calls init once and then forwards every
 * event to it.
 */
public interface IAnalyticsHandler {

    void init(Context context);

    void activate(Context context);

    /**
     * TOPData compares this by identity with the channel a report names, so a handler gets a
     * targeted report only when the two are equal.
     */
    TOPDataChannelType getChannelType();

    void setAccountId(String accountId);

    void loginEvent(String loginType);

    void signupEvent(String signupMethod);

    void purchaseEvent(TOPPurchaseData purchaseData);

    void orderEvent(TOPPurchaseData purchaseData);

    void tutorialBeginEvent();

    void tutorialCompleteEvent(String tutorialId, boolean success);

    void levelUpEvent(int level, String roleName);

    void unlockAchievementEvent(String achievementId);

    void shareEvent(String channel, String type, String id);

    void earnVirtualCurrencyEvent(String currencyName, int earnedAmount);

    void spendVirtualCurrencyEvent(String currencyName, int spentAmount, String contentId);

    void levelStartEvent(String levelName);

    void levelEndEvent(String levelName, boolean success);

    /**
     * A custom event; channel is the channel the caller named (or All).
     */
    void report(String eventName, Map<String, String> params, TOPDataChannelType channel);
}
