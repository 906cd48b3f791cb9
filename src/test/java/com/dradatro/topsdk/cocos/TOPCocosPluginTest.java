/*
 * Calls TOPCocosPlugin's static entry points the way Cocos script would, with a CocosActivity as
 * the engine activity. The answers are read back from the scripts CocosJavascriptJavaBridge
 * recorded as evaluated. Each answer is a window.TopSDK.Emit<Name>Event call whose single-quoted
 * argument is URL-encoded text, usually JSON; await finds the latest matching script and decodes
 * it. setUp starts a backend, clears stored data and recorded scripts, clears CocosReflection's
 * cached activity by reflection, then inits the plugin and waits for the init success script.
 * Later tests change the same static fields to simulate a missing activity or engine classes that
 * were never looked up.
 */
package com.dradatro.topsdk.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.R;
import com.dradatro.topsdk.data.common.BasicConstants;
import com.example.backend.StubBackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Every TOPCocosPlugin entry point called as Cocos script does, from the Cocos activity; answers are the scripts
 * the CocosJavascriptJavaBridge stand-in evaluated.
 */
@RunWith(RobolectricTestRunner.class)
public class TOPCocosPluginTest {

    private StubBackendServer server;
    private Activity cocos;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        TOPSPUtils.clearSpUserData(SdkTestSupport.app());
        CocosJavascriptJavaBridge.clearEvaluated();
        cocos = Robolectric.buildActivity(CocosActivity.class).setup().get();
        // CocosReflection keeps the engine's activity of an earlier test until it is collected.
        setStatic(CocosReflection.class, "mActivity", null);
        // Each test starts only after the init success script appears, so every entry point below
        // runs against an initialised SDK.
        TOPCocosPlugin.init("top-demo-10001");
        SdkTestSupport.waitFor(() -> CocosJavascriptJavaBridge.getEvaluated().contains("window.TopSDK.EmitInitSuccessEvent();"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passing null as the target works only for static fields; private ones are opened first.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The decoded argument of the last Emit<name>Event('...'); evaluated, once there is one; it holds no quote. */
    private static String await(String name) throws Exception {
        // For example, "window.TopSDK.EmitPayFailedEvent('%7B%7D');" matches with name PayFailed.
        // Dropping the prefix and the trailing "');" (3 characters) leaves %7B%7D, which decodes
        // to {}.
        final String prefix = "window.TopSDK.Emit" + name + "Event('";
        final List<String> found = new ArrayList<>();
        // Matches are collected on each poll until at least one exists; the last one collected is
        // returned.
        SdkTestSupport.waitFor(() -> {
            for (String script : CocosJavascriptJavaBridge.getEvaluated()) {
                if (script.startsWith(prefix) && script.endsWith("');")) {
                    found.add(script);
                }
            }
            return !found.isEmpty();
        });
        String script = found.get(found.size() - 1);
        String argument = script.substring(prefix.length(), script.length() - 3);
        // The encoded argument must hold no raw quote, so text with apostrophes cannot end the
        // script's string literal early.
        assertFalse(script, argument.contains("'"));
        return URLDecoder.decode(argument, "UTF-8");
    }

    private static JsonObject json(String message) {
        return JsonParser.parseString(message).getAsJsonObject();
    }

    @Test
    public void initFailureAndRegisteredCallbacksAnswerEncodedJson() throws Exception {
        // An empty key makes init fail with code 7020; login and logout then answer 7211.
        TOPCocosPlugin.init("");
        SdkTestSupport.waitFor(() -> CocosJavascriptJavaBridge.getEvaluated().contains("window.TopSDK.EmitInitFailedEvent("
                + "'%7B%22code%22%3A7020%2C%22message%22%3A%22SDK%20init%20failed%3A%20settings%20missing%20or%20invalid%22%7D');"));
        TOPCocosPlugin.login();
        assertEquals(7211, json(await("LoginFailed")).get("code").getAsInt());
        TOPCocosPlugin.logout();
        assertEquals(7211, json(await("LogoutFailed")).get("code").getAsInt());
    }

    @Test
    public void guestSessionUserCenterBindAndLogout() throws Exception {
        TOPCocosPlugin.login();
        SdkTestSupport.guestLoginOnScreens(cocos);
        String id = TOPSPUtils.getAppUserId(SdkTestSupport.app());
        assertEquals(id, json(await("LoginSuccess")).get("id").getAsString());
        // The name contains apostrophes; after encoding and decoding it must come back unchanged.
        server.setUserName(id, "D'Arcy O'Neil");
        TOPCocosPlugin.getUserInfo();
        JsonObject info = json(await("UserInfoSuccess"));
        assertEquals(id, info.get("id").getAsString());
        assertEquals("D'Arcy O'Neil", info.get("name").getAsString());
        TOPCocosPlugin.getUserBindInfo();
        // The bind info answer is a JSON array of platform names, one per bound platform.
        assertEquals("[\"GUEST\"]", await("UserBindInfoSuccess"));

        TOPCocosPlugin.enterUserCenter();
        // Closing the user center with iv_close answers an empty JSON object.
        SdkTestSupport.launchNext(cocos).findViewById(R.id.iv_close).performClick();
        assertEquals("{}", await("UserCenterCloseSuccess"));
        // An unrecognised name is sent first; the await checks only the Guest call. Its platform
        // comes back upper-cased, and because the guest is already bound it fails with 4009.
        TOPCocosPlugin.bindPlatform("nope");
        TOPCocosPlugin.bindPlatform("Guest");
        SdkTestSupport.launchNext(cocos);
        JsonObject bindFailed = json(await("BindFailed"));
        assertEquals("GUEST", bindFailed.get("platform").getAsString());
        assertEquals(4009, bindFailed.get("code").getAsInt());
        assertEquals("You have already bound a Play as Guest account", bindFailed.get("message").getAsString());

        TOPCocosPlugin.logout();
        // The logout hint dialog's negative button is what completes the logout here.
        ShadowDialog.getLatestDialog().findViewById(R.id.top_hint_negative).performClick();
        assertEquals("{}", await("LogoutSuccess"));
    }

    @Test
    public void payQueryReleaseAndNoActivity() throws Exception {
        // An empty product JSON answers 7001 and an empty id list answers 70010, both before any
        // login check.
        TOPCocosPlugin.pay("", null);
        assertEquals(7001, json(await("PayFailed")).get("code").getAsInt());
        TOPCocosPlugin.querySkuDetailsOut("");
        assertEquals(70010, json(await("PayQueryFailed")).get("code").getAsInt());
        // Cleared so await cannot return at once on the earlier PayFailed answer before the new
        // one is evaluated.
        CocosJavascriptJavaBridge.clearEvaluated();
        TOPCocosPlugin.pay("{\"productId\":\"coins_100\"}", "{\"roleId\":\"r1\"}");
        assertEquals(7200, json(await("PayFailed")).get("code").getAsInt());
        TOPCocosPlugin.querySkuDetailsOut("[\"coins_100\"]");
        assertEquals(7200, json(await("PayQueryFailed")).get("code").getAsInt());

        // After release, a logout evaluates no script at all.
        TOPCocosPlugin.release();
        CocosJavascriptJavaBridge.clearEvaluated();
        TOPCocosPlugin.logout();
        SdkTestSupport.idle();
        assertTrue(CocosJavascriptJavaBridge.getEvaluated().isEmpty());

        // With both the helper's activity and the cached one cleared, the init, pay and logout
        // calls are each dropped. Each logs one "activity is null" line, so the count is 3.
        setStatic(CocosHelper.class, "sActivity", null);
        setStatic(CocosReflection.class, "mActivity", null);
        ShadowLog.reset();
        TOPCocosPlugin.init("top-demo-10001");
        TOPCocosPlugin.pay("", null);
        // An engine helper without the activity field drops the call the same way.
        setStatic(CocosReflection.class, "cocosHelperClass", CocosJavascriptJavaBridge.class);
        setStatic(CocosReflection.class, "mActivity", null);
        TOPCocosPlugin.logout();
        SdkTestSupport.idle();
        assertTrue(CocosJavascriptJavaBridge.getEvaluated().isEmpty());
        int dropped = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TOPSdk")) {
            dropped += item.msg.equals("TOPCocosPlugin runTaskInUiThread activity is null") ? 1 : 0;
        }
        assertEquals(3, dropped);

        // A message sent before the engine's classes were ever looked up still reaches the script.
        setStatic(CocosReflection.class, "cocosHelperClass", null);
        setStatic(CocosReflection.class, "javaBridgeClass", null);
        new CocosMessage("PayFailed").sendError(7001, "missing");
        assertEquals(7001, json(await("PayFailed")).get("code").getAsInt());
    }

    @Test
    public void analyticsCallsReachTopData() {
        BasicConstants.uid = "";
        ShadowLog.reset();
        // The same purchase JSON is used for the order and purchase events. The empty and null
        // calls after them add no line, since the expected names hold one checkout and one
        // purchase.
        String purchase = "{\"revenue\":0.99,\"currency\":\"USD\",\"quantity\":1,\"productId\":\"gem\",\"orderId\":\"o-1\",\"receiptId\":\"GPA.1\"}";
        TOPCocosPlugin.setAccountId("acc-8");
        TOPCocosPlugin.loginEvent("GUEST");
        TOPCocosPlugin.activateEvent();
        TOPCocosPlugin.signupEvent("EMAIL");
        TOPCocosPlugin.orderEvent(purchase);
        TOPCocosPlugin.orderEvent("");
        TOPCocosPlugin.purchaseEvent(purchase);
        TOPCocosPlugin.purchaseEvent(null);
        TOPCocosPlugin.tutorialBeginEvent();
        TOPCocosPlugin.tutorialCompleteEvent("intro", true);
        TOPCocosPlugin.levelUpEvent(3, "Knight");
        TOPCocosPlugin.unlockAchievementEvent("ach-1");
        TOPCocosPlugin.shareEvent("line", "image", "pic-1");
        TOPCocosPlugin.earnVirtualCurrencyEvent("gold", 5);
        TOPCocosPlugin.spendVirtualCurrencyEvent("gold", 3, "sword");
        TOPCocosPlugin.levelStartEvent("1-1");
        TOPCocosPlugin.levelEndEvent("1-1", true);
        TOPCocosPlugin.report("boss", "{\"a\":1}", "Facebook");
        TOPCocosPlugin.report("shop", null, "All");
        // The lower-case channel name "facebook" reaches no service: "lost" appears in no expected
        // list.
        TOPCocosPlugin.report("lost", null, "facebook");

        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookAppEvents")) {
            // A line's event name is its text up to the first space.
            names.add(item.msg.substring(0, item.msg.indexOf(' ')));
        }
        assertEquals("[setUserID, login, fb_activated_app, fb_completed_registration, fb_initiated_checkout, fb_purchase,"
                + " tutorial_begin, fb_completed_tutorial, fb_achieved_level, fb_unlocked_achievement, share,"
                + " earn_virtual_currency, fb_spent_credits, level_start, level_end, boss, shop]", names.toString());
        List<ShadowLog.LogItem> firebase = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Index 15 is the boss line. The {"a":1} parameters are logged as {a=1}, followed by the
        // account id set through setAccountId.
        assertEquals("boss {a=1} userID=acc-8", ShadowLog.getLogsForTag("FacebookAppEvents").get(15).msg);
        // A report with null parameters sent to All reaches Firebase as {}. It is the last
        // Firebase line because "lost" went nowhere.
        assertEquals("shop {} userId=acc-8", firebase.get(firebase.size() - 1).msg);
    }
}
