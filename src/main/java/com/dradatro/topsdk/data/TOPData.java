/*
 * Sends analytics calls to channel handlers loaded by reflection. init tries each class name in
 * HANDLERS, builds the class with its no-arg constructor, calls its init and keeps the handlers
 * that succeed. Every event method then loops over that list. The list field is volatile and is
 * replaced whole, never changed in place, so a thread sees either the old list or the complete new
 * one. Before init the list is empty, so every event method returns without doing anything.
 */
package com.dradatro.topsdk.data;

import android.content.Context;
import android.util.Log;

import com.dradatro.topsdk.data.analytics.IAnalyticsHandler;
import com.dradatro.topsdk.data.analytics.TOPDataChannelType;
import com.dradatro.topsdk.data.analytics.TOPPurchaseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Analytics entry point: every event goes to each channel (AppsFlyer, Facebook, Firebase) whose
 * module is in the build. The channels are created by init; events sent before it are dropped.
 */
public class TOPData {

    private static final String TAG = "TOPData";

    /**
     * 数据上报渠道，按类名反射创建
     */
    private static final String[] HANDLERS = {
            "com.dradatro.topsdk.appsflyer.handler.AppsFlyerHandler",
            "com.dradatro.topsdk.facebook.data.handler.FacebookDataHandler",
            "com.dradatro.topsdk.firebase.handler.FirebaseHandler"
    };

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built TOPData to
     * other threads.
     */
    private static volatile TOPData instance;

    /**
     * It starts as an empty list so that events sent before init loop over nothing instead of
     * failing on null.
     */
    private volatile List<IAnalyticsHandler> handlers = Collections.emptyList();

    public static TOPData getInstance() {
        if (instance == null) {
            synchronized (TOPData.class) {
                if (instance == null) {
                    instance = new TOPData();
                }
            }
        }
        return instance;
    }

    private TOPData() {
    }

    /**
     * Creates and initialises the channels; a later call replaces them with new ones. A channel
     * that fails to load is logged and left out.
     */
    public void init(Context context) {
        // The handlers are gathered in a local list and assigned once at the end, so events never
        // see a half-filled list.
        List<IAnalyticsHandler> created = new ArrayList<>();
        for (String className : HANDLERS) {
            try {
                // The class must implement IAnalyticsHandler and have a no-arg constructor;
                // otherwise the cast or the constructor call throws and that channel is skipped.
                IAnalyticsHandler handler = (IAnalyticsHandler) Class.forName(className).getDeclaredConstructor().newInstance();
                // add comes after init, so a handler whose init throws is never added.
                handler.init(context);
                created.add(handler);
            } catch (Exception e) {
                Log.e(TAG, "analytics channel " + className + " failed to load: " + e);
            }
        }
        handlers = created;
    }

    public void setAccountId(String accountId) {
        // The for-each reads the list once at the start, so an init running at the same time does
        // not change a loop that is already under way.
        for (IAnalyticsHandler handler : handlers) {
            handler.setAccountId(accountId);
        }
    }

    public void activateEvent(Context context) {
        for (IAnalyticsHandler handler : handlers) {
            handler.activate(context);
        }
    }

    public void loginEvent(String loginType) {
        for (IAnalyticsHandler handler : handlers) {
            handler.loginEvent(loginType);
        }
    }

    public void signupEvent(String signupMethod) {
        for (IAnalyticsHandler handler : handlers) {
            handler.signupEvent(signupMethod);
        }
    }

    public void orderEvent(TOPPurchaseData orderData) {
        for (IAnalyticsHandler handler : handlers) {
            handler.orderEvent(orderData);
        }
    }

    public void purchaseEvent(TOPPurchaseData purchaseData) {
        for (IAnalyticsHandler handler : handlers) {
            handler.purchaseEvent(purchaseData);
        }
    }

    public void tutorialBeginEvent() {
        for (IAnalyticsHandler handler : handlers) {
            handler.tutorialBeginEvent();
        }
    }

    public void tutorialCompleteEvent(String tutorialName, boolean success) {
        for (IAnalyticsHandler handler : handlers) {
            handler.tutorialCompleteEvent(tutorialName, success);
        }
    }

    public void levelUpEvent(int level, String roleName) {
        for (IAnalyticsHandler handler : handlers) {
            handler.levelUpEvent(level, roleName);
        }
    }

    public void unlockAchievementEvent(String achievementId) {
        for (IAnalyticsHandler handler : handlers) {
            handler.unlockAchievementEvent(achievementId);
        }
    }

    public void shareEvent(String method, String contentType, String contentId) {
        for (IAnalyticsHandler handler : handlers) {
            handler.shareEvent(method, contentType, contentId);
        }
    }

    public void earnVirtualCurrencyEvent(String currencyName, int amount) {
        for (IAnalyticsHandler handler : handlers) {
            handler.earnVirtualCurrencyEvent(currencyName, amount);
        }
    }

    public void spendVirtualCurrencyEvent(String currencyName, int amount, String itemName) {
        for (IAnalyticsHandler handler : handlers) {
            handler.spendVirtualCurrencyEvent(currencyName, amount, itemName);
        }
    }

    public void levelStartEvent(String levelName) {
        for (IAnalyticsHandler handler : handlers) {
            handler.levelStartEvent(levelName);
        }
    }

    public void levelEndEvent(String levelName, boolean success) {
        for (IAnalyticsHandler handler : handlers) {
            handler.levelEndEvent(levelName, success);
        }
    }

    /**
     * A custom event, sent to the named channel only, or to every channel for All.
     */
    public void report(String eventName, Map<String, String> params, TOPDataChannelType channel) {
        for (IAnalyticsHandler handler : handlers) {
            // For All, every loaded handler gets the event; otherwise only the handler whose
            // getChannelType equals channel does, so Firebase reaches just the Firebase handler.
            // The requested channel is passed on, so a handler can tell the two cases apart.
            if (channel == TOPDataChannelType.All || handler.getChannelType() == channel) {
                handler.report(eventName, params, channel);
            }
        }
    }
}
