/*
 * Sends each TOPData analytics event and compares the exact lines that reach the AppsFlyer,
 * Facebook and Firebase log tags. A line holds the event name, its parameters in key order, and a
 * suffix naming the account id from setAccountId. Each service uses its own event names and keys.
 * setUp inits the SDK with cleared user data and uid, then resets the logs. Further tests check
 * that events are dropped while TOPData has no handlers, and that guest login and email signup
 * send login and signup events.
 */
package com.dradatro.topsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.data.analytics.TOPDataChannelType;
import com.dradatro.topsdk.data.analytics.TOPPurchaseData;
import com.dradatro.topsdk.data.common.BasicConstants;
import com.dradatro.topsdk.email.callback.EmailCallback;
import com.dradatro.topsdk.email.net.TOPEmailNetApi;
import com.example.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Analytics through TOPData to the AppsFlyer, Facebook and Firebase stand-ins, read back from their log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class TOPDataTest {

    private static final String AF = "AppsFlyer";
    private static final String FB = "FacebookAppEvents";
    private static final String FA = "FirebaseAnalytics";

    private StubBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        TOPSPUtils.clearSpUserData(SdkTestSupport.app());
        BasicConstants.uid = "";
        SdkTestSupport.initSdk();
        // Reset after initSdk so each list holds only lines this test sends.
        ShadowLog.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> lines(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void everyEventReachesEveryServiceWithItsHandlersNamesAndParameters() {
        TOPData data = TOPData.getInstance();
        // Revenue 0.99 USD, quantity 1, product gem_100, order o-1 and receipt GPA.1 feed every
        // purchase line below.
        TOPPurchaseData purchase = new TOPPurchaseData(0.99, "USD", 1, "gem_100", "o-1", "GPA.1");
        data.setAccountId("acc-1");
        data.loginEvent("GUEST");
        data.activateEvent(SdkTestSupport.app());
        data.signupEvent("EMAIL");
        data.orderEvent(purchase);
        data.purchaseEvent(purchase);
        data.tutorialBeginEvent();
        data.tutorialCompleteEvent("intro", true);
        data.levelUpEvent(12, "Knight");
        data.unlockAchievementEvent("ach-1");
        // The empty achievement id reaches Facebook only: AppsFlyer and Firebase each log a single
        // achievement line.
        data.unlockAchievementEvent("");
        data.shareEvent("line", "image", "pic-1");
        data.earnVirtualCurrencyEvent("gold", 5);
        data.spendVirtualCurrencyEvent("gold", 3, "sword");
        data.levelStartEvent("1-1");
        data.levelEndEvent("1-1", false);
        // A single-channel report reaches only that service, All reaches all three, and null
        // parameters are logged as {}.
        data.report("af_only", null, TOPDataChannelType.Appsflyer);
        data.report("fb_only", Collections.singletonMap("k", "v"), TOPDataChannelType.Facebook);
        data.report("fa_only", Collections.singletonMap("k", "v"), TOPDataChannelType.Firebase);
        data.report("to_all", Collections.singletonMap("k", "v"), TOPDataChannelType.All);

        // activateEvent and orderEvent appear only in the Facebook list, so the AppsFlyer and
        // Firebase lists have no matching lines.
        String af = " customerUserId=acc-1";
        assertEquals(Arrays.asList("setCustomerUserId acc-1",
                "af_login {method=GUEST}" + af,
                "af_complete_registration {af_registration_method=EMAIL}" + af,
                "af_purchase {af_content_id=gem_100, af_currency=USD, af_order_id=o-1, af_quantity=1, af_receipt_id=GPA.1, af_revenue=0.99}" + af,
                "tutorial_begin {}" + af,
                "af_tutorial_completion {af_content=intro, af_success=true}" + af,
                "af_level_achieved {af_level=12, role_name=Knight}" + af,
                "af_achievement_unlocked {af_achievement_id=ach-1}" + af,
                "af_share {af_description=image, content_id=pic-1, content_type=image, method=line}" + af,
                "earn_virtual_currency {af_virtual_currency_name=gold, count=5}" + af,
                "spend_virtual_currency {af_virtual_currency_name=gold, count=3, goods_name=sword}" + af,
                "level_start {level_name=1-1}" + af,
                "level_end {level_name=1-1, success=false}" + af,
                "af_only {}" + af,
                "to_all {k=v}" + af), lines(AF));
        String fb = " userID=acc-1";
        assertEquals(Arrays.asList("setUserID acc-1",
                "login {method=GUEST}" + fb,
                "fb_activated_app {}" + fb,
                "fb_completed_registration {fb_registration_method=EMAIL}" + fb,
                "fb_initiated_checkout valueToSum=0.99 {fb_content_id=o-1, fb_currency=USD, fb_num_items=1, fb_payment_info_available=1, product_id=gem_100, receipt_id=GPA.1}" + fb,
                "fb_purchase valueToSum=0.99 {fb_content_id=o-1, fb_currency=USD, fb_num_items=1, product_id=gem_100, receipt_id=GPA.1}" + fb,
                "tutorial_begin {}" + fb,
                "fb_completed_tutorial {fb_content=intro, fb_success=1}" + fb,
                "fb_achieved_level {fb_level=12, role_name=Knight}" + fb,
                "fb_unlocked_achievement {fb_description=ach-1}" + fb,
                "fb_unlocked_achievement {fb_description=}" + fb,
                "share {content_id=pic-1, content_type=image, method=line}" + fb,
                "earn_virtual_currency {count=5, name=gold}" + fb,
                "fb_spent_credits {count=3, fb_content_id=gold, goods_name=sword}" + fb,
                "level_start {level_name=1-1}" + fb,
                "level_end {level_name=1-1, success=0}" + fb,
                "fb_only {k=v}" + fb,
                "to_all {k=v}" + fb), lines(FB));
        String fa = " userId=acc-1";
        assertEquals(Arrays.asList("setUserId acc-1",
                "login {method=GUEST}" + fa,
                "sign_up {method=EMAIL}" + fa,
                "purchase {currency=USD, items=[{item_id=gem_100, quantity=1}], order_id=o-1, transaction_id=GPA.1, value=0.99}" + fa,
                "tutorial_begin {}" + fa,
                "tutorial_complete {success=true, tutorial_name=intro}" + fa,
                "level_up {character=Knight, level=12}" + fa,
                "unlock_achievement {achievement_id=ach-1}" + fa,
                "share {content_type=image, item_id=pic-1, method=line}" + fa,
                "earn_virtual_currency {value=5, virtual_currency_name=gold}" + fa,
                "spend_virtual_currency {item_name=sword, value=3, virtual_currency_name=gold}" + fa,
                "level_start {level_name=1-1}" + fa,
                "level_end {level_name=1-1, success=false}" + fa,
                "fa_only {k=v}" + fa,
                "to_all {k=v}" + fa), lines(FA));
    }

    @Test
    public void eventsBeforeInitAreDroppedAndInitStartsTheServices() throws Exception {
        // The state of a fresh process: no channel created yet.
        Field handlers = TOPData.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        // Handlers are replaced with an empty list; the two events below then log nothing on any
        // tag.
        handlers.set(TOPData.getInstance(), Collections.emptyList());
        TOPData.getInstance().levelStartEvent("early");
        TOPData.getInstance().report("early", null, TOPDataChannelType.All);
        assertTrue(lines(AF).isEmpty() && lines(FB).isEmpty() && lines(FA).isEmpty());

        // initSdk builds the handlers again, so the next event logs exactly one line per service.
        SdkTestSupport.initSdk();
        TOPData.getInstance().levelStartEvent("late");
        assertEquals(1, lines(AF).size());
        assertEquals(1, lines(FB).size());
        assertEquals(1, lines(FA).size());
    }

    @Test
    public void sdkLoginSendsLoginWithTheUsersIdAndEmailSignupSendsSignup() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // guestLogin returns the user; its id becomes BasicConstants.uid and the id each service
        // is given.
        String uid = SdkTestSupport.guestLogin(host).getId();
        assertEquals(uid, BasicConstants.uid);
        assertTrue(lines(AF).containsAll(Arrays.asList("setCustomerUserId " + uid,
                "af_login {method=GUEST} customerUserId=" + uid)));
        assertTrue(lines(FB).contains("login {method=GUEST} userID=" + uid));
        assertTrue(lines(FA).contains("login {method=GUEST} userId=" + uid));

        ShadowLog.reset();
        final String email = "signup@example.com";
        final EmailResult sent = new EmailResult();
        TOPEmailNetApi.getInstance().sendVerificationCode(email, sent);
        SdkTestSupport.waitFor(() -> sent.done);
        final EmailResult registered = new EmailResult();
        // server.lastCode returns the code just sent. The password abc123 has six characters, the
        // shortest isPWD accepts.
        TOPEmailNetApi.getInstance().emailRegister(email, "abc123", server.lastCode(email), registered);
        SdkTestSupport.waitFor(() -> registered.done);
        assertNull(registered.error);
        // get(0) works because sending the code logs nothing on these tags after the reset,
        // leaving signup as the first line.
        assertTrue(lines(AF).get(0).startsWith("af_complete_registration {af_registration_method=EMAIL}"));
        assertTrue(lines(FB).get(0).startsWith("fb_completed_registration {fb_registration_method=EMAIL}"));
        assertTrue(lines(FA).get(0).startsWith("sign_up {method=EMAIL}"));
    }

    /**
     * done is volatile so the polling loop sees a write made from another thread.
     */
    private static class EmailResult implements EmailCallback {
        volatile boolean done;
        TOPError error;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFailed(TOPError e) {
            // error is set before done, so a reader that sees done through the volatile write also
            // sees the error.
            error = e;
            done = true;
        }
    }
}
