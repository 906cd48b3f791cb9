/*
 * Forwards game analytics events to a shared TOPData instance, running each one on the UI thread
 * of UnityPlayer.currentActivity. getInstance creates a single TopDataManager on first use, and
 * that object keeps the TOPData reference it got when it was built. Each event method wraps its
 * call in a Runnable and posts it with runOnUiThread. Off the UI thread the caller returns before
 * the event is sent; on it the Runnable runs at once. String arguments are turned into numbers or
 * booleans inside the Runnable, so a bad argument fails on the UI thread.
 * UnityPlayer.currentActivity must be set before any event method is called.
 */
package com.unity3d.player;

import android.util.Log;

import com.dradatro.topsdk.data.TOPData;
import com.dradatro.topsdk.data.analytics.TOPDataChannelType;

import java.util.Map;
import java.util.Objects;

public class TopDataManager{
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static TopDataManager _instance;

    /**
     * Fetched once, when this manager is built, and used by every Runnable posted below.
     */
    TOPData topdata = TOPData.getInstance();

    public static TopDataManager getInstance(){

        if (_instance == null) {
            _instance = new TopDataManager();
        }

        return _instance;
    }

    public void tutorialBeginEvent(){

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                topdata.tutorialBeginEvent();
            }
        });


    }

    public void tutorialCompleteEvent(String tutorialname){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                topdata.tutorialCompleteEvent( tutorialname, true );
            }
        });
    }

    public void levelUpEvent(String level, String character){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Integer.parseInt runs on the UI thread, so a level that is not a decimal integer
                // throws NumberFormatException there, not in the caller.
                topdata.levelUpEvent( Integer.parseInt(level), character );
            }
        });
    }

    public void unlockAchievementEvent(String achievement){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                topdata.unlockAchievementEvent( achievement );
            }
        });
    }

    public void shareEVent(String method, String tagname, String content){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                topdata.shareEvent(method, tagname, content);
            }
        });
    }

    public void earnVirtualCurrencyEvent(String currencyname, String numbers){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // numbers is parsed the same way as level in levelUpEvent: "10" sends 10, while
                // "10.5" throws on the UI thread.
                topdata.earnVirtualCurrencyEvent(currencyname, Integer.parseInt(numbers));
            }
        });
    }

    public void spendVirtualCurrencyEvent(String currencyname, String numbers, String product){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                topdata.spendVirtualCurrencyEvent(currencyname, Integer.parseInt(numbers),product);
            }
        });
    }

    public void leveStartEvent(String tagname){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                topdata.levelStartEvent(tagname);
            }
        });
    }

    public void levelEndEvent(String tagname, String issuccess){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Only the exact lowercase string "true" counts as success. "True", "1" or null
                // all send false.
                topdata.levelEndEvent(tagname, Objects.equals(issuccess, "true"));
            }
        });
    }

    /**
     * Logs the event name at debug level on the calling thread, then posts the report with
     * TOPDataChannelType.All. The arguments are final so the anonymous Runnable can capture them.
     */
    public void report(final String event, final Map<String, String> data, final String params){
        Log.d("report=", event);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                topdata.report(event, data, TOPDataChannelType.All);
            }
        });
    }

}
