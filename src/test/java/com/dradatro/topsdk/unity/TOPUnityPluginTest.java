/*
 * Calls TOPUnityPlugin's static entry points the way the game engine would, from a
 * UnityPlayerActivity, and checks the messages the plugin sends back to the TopSDKManager game
 * object. setUp starts the backend, clears any stored user and earlier messages, creates the Unity
 * activity and initialises the plugin, so every test begins already initialised. The helpers sent,
 * await and json read those messages: await polls until a method has an answer and returns the
 * newest one, and json parses it. Analytics calls are checked through the log lines they produce
 * instead of through messages.
 */
package com.dradatro.topsdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.PlayStoreStandIn;
import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.R;
import com.dradatro.topsdk.data.common.BasicConstants;
import com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity;
import com.example.backend.StubBackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Every TOPUnityPlugin entry point called as Unity does, from the Unity activity; answers are read from the
 * UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TOPUnityPluginTest {

    private StubBackendServer server;
    private Activity unity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        TOPSPUtils.clearSpUserData(SdkTestSupport.app());
        // Cleared before init, so await sees only this test's answers.
        UnityPlayer.clearSentMessages();
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Every test starts from a completed init with this app id, which is answered with an
        // empty JSON object.
        TOPUnityPlugin.init("top-demo-10001");
        assertEquals("{}", await("InitSuccess"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The messages sent to TopSDKManager's method so far. */
    static List<String> sent(String method) {
        List<String> messages = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) {
            // Every message must target TopSDKManager; a message sent to any other object fails
            // the test immediately.
            assertEquals("TopSDKManager", m.gameObject);
            if (m.method.equals(method)) {
                messages.add(m.message);
            }
        }
        return messages;
    }

    static String await(final String method) throws Exception {
        // Polls until the method has at least one message, then returns the newest, so a repeated
        // call is judged by its latest answer.
        SdkTestSupport.waitFor(() -> !sent(method).isEmpty());
        List<String> messages = sent(method);
        return messages.get(messages.size() - 1);
    }

    static JsonObject json(String message) {
        // Throws when the message is not a JSON object.
        return JsonParser.parseString(message).getAsJsonObject();
    }

    @Test
    public void initFailureAnswersInitFailedAndTheRegisteredCallbacksAnswerFailures() throws Exception {
        // An empty app id makes init fail with 7020, and login and logout after it fail with 7211.
        TOPUnityPlugin.init("");
        JsonObject failed = json(await("InitFailed"));
        assertEquals(7020, failed.get("code").getAsInt());
        TOPUnityPlugin.login();
        assertEquals(7211, json(await("LoginFailed")).get("code").getAsInt());
        TOPUnityPlugin.logout();
        assertEquals(7211, json(await("LogoutFailed")).get("code").getAsInt());
    }

    @Test
    public void guestLoginUserInfoBindInfoAndLogout() throws Exception {
        TOPUnityPlugin.login();
        // Completes the guest login through the SDK screens started from the Unity activity.
        SdkTestSupport.guestLoginOnScreens(unity);
        JsonObject user = json(await("LoginSuccess"));
        String id = TOPSPUtils.getAppUserId(SdkTestSupport.app());
        assertEquals(id, user.get("id").getAsString());
        assertTrue(user.get("isGuest").getAsBoolean());

        TOPUnityPlugin.getUserInfo();
        assertEquals(id, json(await("UserInfoSuccess")).get("id").getAsString());
        TOPUnityPlugin.getUserBindInfo();
        // The bind info is a JSON array of platform names, holding only GUEST for a guest account.
        assertEquals("[\"GUEST\"]", await("UserBindInfoSuccess"));

        // A guest is asked first: closing the hint keeps the session, "log out" ends it.
        TOPUnityPlugin.logout();
        // The hint's close button keeps the session and answers LogoutFailed with 7212.
        ShadowDialog.getLatestDialog().findViewById(R.id.top_hint_close).performClick();
        assertEquals(7212, json(await("LogoutFailed")).get("code").getAsInt());
        TOPUnityPlugin.logout();
        // The negative button of the hint is the one that logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.top_hint_negative).performClick();
        assertEquals("{}", await("LogoutSuccess"));
        TOPUnityPlugin.getUserInfo();
        // Only the arrival of the failure is checked, not its content.
        await("UserInfoFailed");
    }

    @Test
    public void userCenterCloseAndBind() throws Exception {
        TOPUnityPlugin.login();
        SdkTestSupport.guestLoginOnScreens(unity);
        await("LoginSuccess");

        TOPUnityPlugin.enterUserCenter();
        Activity center = SdkTestSupport.launchNext(unity);
        assertTrue(center instanceof TOPAccountCenterActivity);
        center.findViewById(R.id.iv_close).performClick();
        assertEquals("{}", await("UserCenterCloseSuccess"));

        // An unknown platform name starts no activity. idle lets any posted work run before the
        // check.
        TOPUnityPlugin.bindPlatform("nope");
        SdkTestSupport.idle();
        assertTrue(shadowOf(unity).peekNextStartedActivity() == null);
        // Lower-case "guest" is accepted and reported as GUEST. Binding it to a guest account
        // fails with 4009 and the message asserted below.
        TOPUnityPlugin.bindPlatform("guest");
        SdkTestSupport.launchNext(unity);
        JsonObject failed = json(await("BindFailed"));
        assertEquals("GUEST", failed.get("platform").getAsString());
        assertEquals(4009, failed.get("code").getAsInt());
        assertEquals("You have already bound a Play as Guest account", failed.get("message").getAsString());
    }

    @Test
    public void payAndProductQueryAnswers() throws Exception {
        // Empty input is answered right away: pay fails with 7001 and the product query fails with
        // 70010.
        TOPUnityPlugin.pay("", null);
        assertEquals(7001, json(await("PayFailed")).get("code").getAsInt());
        TOPUnityPlugin.querySkuDetailsOut("");
        assertEquals(70010, json(await("PayQueryFailed")).get("code").getAsInt());
        // Cleared so the next await cannot return the earlier PayFailed.
        UnityPlayer.clearSentMessages();
        String pay = "{\"productId\":\"coins_100\",\"productName\":\"100 coins\"}";
        TOPUnityPlugin.pay(pay, "{\"roleId\":\"r1\"}");
        // Well-formed pay data without a logged-in user fails with 7200.
        assertEquals(7200, json(await("PayFailed")).get("code").getAsInt());

        SdkTestSupport.guestLogin(unity);
        // The store is reset and given the single product coins_100, so the query finds it.
        PlayStoreStandIn.reset();
        PlayStoreStandIn.addProduct("coins_100", "100 coins", 990000, "USD");
        TOPUnityPlugin.querySkuDetailsOut("[\"coins_100\"]");
        String details = await("PayQuerySuccess");
        assertTrue(details, details.contains("coins_100"));
        // The next purchase is approved, so pay succeeds; the server is then polled until it marks
        // the returned order as paid.
        PlayStoreStandIn.approveNextPurchase();
        TOPUnityPlugin.pay(pay, "");
        JsonObject paid = json(await("PaySuccess"));
        assertEquals("coins_100", paid.get("productId").getAsString());
        SdkTestSupport.waitFor(() -> server.isOrderPaid(paid.get("orderId").getAsString()));
        assertTrue(paid.get("channelOrderId").getAsString().startsWith("GPA."));
    }

    @Test
    public void releaseUnregistersTheCallbacksAndNoActivityDropsCalls() throws Exception {
        // With no logged-in user, logout fails with 7200 while the callbacks are still registered.
        TOPUnityPlugin.logout();
        assertEquals(7200, json(await("LogoutFailed")).get("code").getAsInt());
        // After release the same call sends nothing, even after queued work has run.
        TOPUnityPlugin.release();
        UnityPlayer.clearSentMessages();
        TOPUnityPlugin.logout();
        SdkTestSupport.idle();
        assertTrue(UnityPlayer.getSentMessages().isEmpty());

        // Debug logging is turned on so the dropped calls leave a log line. With no current
        // activity, pay and init send nothing.
        TOPUnityPlugin.setDebugEnabled(true);
        UnityPlayer.currentActivity = null;
        TOPUnityPlugin.pay("", null);
        TOPUnityPlugin.init("top-demo-10001");
        SdkTestSupport.idle();
        assertTrue(UnityPlayer.getSentMessages().isEmpty());
        // Each of the two dropped calls logs the same line under the TOPSdk tag, so exactly two
        // matches are expected.
        int dropped = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TOPSdk")) {
            dropped += item.msg.equals("TOPUnityPlugin runTaskInUiThread activity is null") ? 1 : 0;
        }
        assertEquals(2, dropped);
    }

    @Test
    public void analyticsCallsReachTopData() {
        BasicConstants.uid = "";
        // The log is cleared so the lists below hold only this test's events.
        ShadowLog.reset();
        TOPUnityPlugin.setAccountId("acc-7");
        TOPUnityPlugin.loginEvent("GUEST");
        TOPUnityPlugin.activateEvent();
        TOPUnityPlugin.signupEvent("EMAIL");
        TOPUnityPlugin.orderEvent("{\"revenue\":0.99,\"currency\":\"USD\",\"quantity\":1,\"productId\":\"gem\",\"orderId\":\"o-1\",\"receiptId\":\"GPA.1\"}");
        TOPUnityPlugin.orderEvent("");
        TOPUnityPlugin.purchaseEvent("{\"revenue\":0.99,\"currency\":\"USD\",\"quantity\":1,\"productId\":\"gem\",\"orderId\":\"o-1\",\"receiptId\":\"GPA.1\"}");
        TOPUnityPlugin.purchaseEvent("");
        TOPUnityPlugin.tutorialBeginEvent();
        TOPUnityPlugin.tutorialCompleteEvent("intro", true);
        TOPUnityPlugin.levelUpEvent(3, "Knight");
        TOPUnityPlugin.unlockAchievementEvent("ach-1");
        TOPUnityPlugin.shareEvent("line", "image", "pic-1");
        TOPUnityPlugin.earnVirtualCurrencyEvent("gold", 5);
        TOPUnityPlugin.spendVirtualCurrencyEvent("gold", 3, "sword");
        TOPUnityPlugin.levelStartEvent("1-1");
        TOPUnityPlugin.levelEndEvent("1-1", true);
        TOPUnityPlugin.report("boss", "{\"a\":\"1\"}", "Firebase");
        TOPUnityPlugin.report("shop", null, "All");
        TOPUnityPlugin.report("lost", null, "firebase");

        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookAppEvents")) {
            // Only the event name, the text before the first space, is kept from each Facebook
            // line.
            names.add(item.msg.substring(0, item.msg.indexOf(' ')));
        }
        // The empty orderEvent and purchaseEvent calls add nothing. Of the report calls, only
        // "shop", sent to "All", reaches Facebook, and setAccountId shows up first as setUserID.
        assertEquals("[setUserID, login, fb_activated_app, fb_completed_registration, fb_initiated_checkout, fb_purchase,"
                + " tutorial_begin, fb_completed_tutorial, fb_achieved_level, fb_unlocked_achievement, share,"
                + " earn_virtual_currency, fb_spent_credits, level_start, level_end, shop]", names.toString());
        List<String> firebase = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            firebase.add(item.msg);
        }
        // The last two Firebase lines are boss and shop, so "lost", sent to lower-case "firebase",
        // reaches neither log. Both lines carry the account id set first, and a null parameter
        // string logs as {}.
        assertEquals("boss {a=1} userId=acc-7", firebase.get(firebase.size() - 2));
        assertEquals("shop {} userId=acc-7", firebase.get(firebase.size() - 1));
    }
}
