/*
 * Drives the SDK's login flow from start to finish under Robolectric, against a backend started
 * for each test. Each test calls TOPSdkManager and follows the chain of screens each activity
 * starts. It clicks their views and checks what ends up in the registered callbacks, the shared
 * preferences, the agreement store and the recorded requests. setUp routes AndroidNetworking
 * through an interceptor that records every request, starts from a cleared first-login user state
 * and registers a fresh login callback. tearDown resets the channel config and the default locale.
 * The helpers at the end find views inside the screens, lay out lists so their rows exist, and
 * advance the main looper clock.
 */
package com.dradatro.topsdk.sdk;

import static com.dradatro.topsdk.SdkTestSupport.app;
import static com.dradatro.topsdk.SdkTestSupport.launchNext;
import static com.dradatro.topsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.ui.TOPInvisibleAuthActivity;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.ui.TOPWebViewActivity;
import com.dradatro.topsdk.sdk.room.TOPAgreementEntity;
import com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity;
import com.dradatro.topsdk.sdk.ui.TOPAgreementActivity;
import com.dradatro.topsdk.sdk.ui.TOPAutoLoginActivity;
import com.dradatro.topsdk.sdk.ui.TOPLoginActivity;
import com.dradatro.topsdk.sdk.ui.TOPLoginSelectActivity;
import com.dradatro.topsdk.sdk.ui.TOPLoginSuccessActivity;
import com.example.backend.LocalHosts;
import com.example.backend.StubBackendServer;
import com.zorro.networking.AndroidNetworking;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okio.Buffer;

/** Login, agreement, welcome and account center screens, started from TOPSdkManager. */
@RunWith(RobolectricTestRunner.class)
public class TOPSdkManagerTest {

    /** "path body" of every request the SDK sent. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private StubBackendServer server;
    private Activity host;
    /**
     * Receives the result of the current login call. newLoginCallback replaces it, so each login
     * run within a test has its own done state, value and error.
     */
    private SdkTestSupport.Result<TOPUserInfo> login;
    /**
     * Captured when the test object is built, before any test changes it, so tearDown can restore
     * it after moreScreenBackAndClose switches to the Turkish locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        // Every SDK call goes through this client, so the interceptor sees all of them; the client
        // is built for the port of the server started just above.
        AndroidNetworking.initialize(app(), LocalHosts.client(server.getPort()).newBuilder().addInterceptor(chain -> {
            // The request body is copied into a separate buffer before the request proceeds. A
            // request with no body records an empty string, so its entry ends in the separating
            // space.
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
            }
            // Entries take the form of the encoded path, one space, then the body text, which is
            // the format sent() matches by prefix and substring.
            requests.add(chain.request().url().encodedPath() + " " + body.readUtf8());
            return chain.proceed(chain.request());
        }).build());
        SdkTestSupport.initSdk();
        // No stored user plus the first-login flag is the state that autoLoginFirstTime in
        // defaultAndSingleLoginAreSilent depends on.
        TOPSPUtils.clearSpUserData(app());
        TOPSPUtils.setFirstLogin(app(), true);
        // A plain activity acts as the game's screen; every SDK screen chain starts from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        newLoginCallback();
    }

    @After
    public void tearDown() throws Exception {
        // Called with no arguments to reset the channel config that several tests change, so the
        // next test starts from the defaults.
        SdkTestSupport.channelConfig();
        server.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void loginScreenAgreementWelcomeThenStoredLogin() throws Exception {
        TOPSdkManager.getInstance().login(host);
        TOPLoginActivity screen = launchNext(host);
        List<View> buttons = loginButtons(screen);
        // With the default channel config the login screen shows exactly these three buttons, in
        // this order, and the more button is visible.
        assertEquals("[Play as Guest, Email, Google]", labels(buttons).toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gp_btn_more).getVisibility());
        TOPAgreementActivity agreement = guestToAgreement(screen);
        RecyclerView list = agreement.findViewById(R.id.gp_rv_agreement);
        // The agreement list is filled by a request, so the test waits for both entries before
        // laying the list out.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // The first row's view link opens the terms page in the web view, with a URL built from
        // the backend's port.
        list.getChildAt(0).findViewById(R.id.gp_tv_view).performClick();
        Intent web = shadowOf(agreement).getNextStartedActivity();
        assertEquals(TOPWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/agreement/terms", web.getStringExtra("url"));
        // Agreeing stores a checked entity under the new user's id, holding the listed agreement
        // ids joined with commas, "1,2".
        agreement.findViewById(R.id.btn_agree).performClick();
        String uid = TOPSPUtils.getAppUserId(app());
        TOPAgreementEntity entity = TOPSdkManager.getInstance().getAgreementDao().getAgreement(uid);
        assertTrue(entity.agreementChecked);
        assertEquals("1,2", entity.agreementIds);
        // The same ids also go to the backend in a separate request; it completes asynchronously,
        // hence the wait.
        waitFor(() -> sent("/auth/v2/agreement/checked", "\"agreementIds\":\"1,2\""));

        TOPLoginSuccessActivity welcome = launchNext(agreement);
        assertEquals("Welcome, Guest0001", ((TextView) welcome.findViewById(R.id.tv_nick_name)).getText().toString());
        // The login callback is still unanswered here; it is answered only after the welcome
        // screen has run its timed sequence.
        assertFalse(login.done());
        runClock(login::done);                                // slides in, stays 1.5 s, slides out
        assertEquals(uid, login.value.getId());
        assertTrue(welcome.isFinishing());

        // Next time the stored login goes through the auto-login screen; this user agreed already.
        newLoginCallback();
        TOPSdkManager.getInstance().login(host);
        TOPAutoLoginActivity auto = launchNext(host);
        waitFor(auto::isFinishing);
        // The auto-login screen finishes itself and then starts the welcome screen directly, with
        // no agreement screen in between.
        TOPLoginSuccessActivity second = launchNext(auto);
        View change = second.findViewById(R.id.btn_change_account);
        // The change-account button becomes enabled only after clock time passes, so runClock
        // advances the looper until isEnabled returns true.
        runClock(change::isEnabled);
        // Changing account clears the session and reopens the login screen, and the pending login
        // callback stays unanswered.
        change.performClick();
        assertFalse(TOPSPUtils.isLogin(app()));
        assertTrue(launchNext(second) instanceof TOPLoginActivity);
        assertFalse(login.done());
    }

    @Test
    public void agreementCancelAndClose() throws Exception {
        TOPSdkManager.getInstance().login(host);
        TOPAgreementActivity agreement = guestToAgreement(launchNext(host));
        // Cancel finishes the agreement screen without logging the guest in.
        agreement.findViewById(R.id.btn_cancel).performClick();
        assertTrue(agreement.isFinishing());
        assertFalse(TOPSPUtils.isLogin(app()));
        agreement = guestToAgreement(launchNext(agreement)); // cancel reopened the login screen
        // Closing instead ends the whole flow. The callback receives error code 7206, and nothing
        // is stored in the agreement table for id 100001.
        agreement.findViewById(R.id.gp_iv_close).performClick();
        assertTrue(agreement.isFinishing());
        assertFalse(TOPSPUtils.isLogin(app()));
        assertEquals(7206, login.error.getCode());
        assertNull(TOPSdkManager.getInstance().getAgreementDao().getAgreement("100001"));

        // One auth type: the agreements cannot be fetched, so agree is off; cancel reopens nothing and answers 7206.
        SdkTestSupport.channelConfig("auth", new JSONArray().put("GUEST"));
        newLoginCallback();
        TOPSdkManager.getInstance().login(host);
        launchNext(host);                                     // the invisible auth screen logs in the guest
        // The host must have started its next screen before the port is closed. That way the guest
        // login still reaches the backend and only the agreement fetch fails.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        SdkTestSupport.pointAtClosedPort();
        TOPAgreementActivity offline = launchNext(host);
        // The agree button turns disabled once the failed fetch returns, so the test waits for
        // that state rather than for a fixed delay.
        waitFor(() -> !offline.findViewById(R.id.btn_agree).isEnabled());
        offline.findViewById(R.id.btn_cancel).performClick();
        assertEquals(7206, login.error.getCode());
        // Nothing is started after this cancel, unlike the first part of the test, where cancel
        // reopened the login screen.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void rejectedStoredLogin() throws Exception {
        // The auto-login screen tries this stored user first, and the backend rejects its token.
        TOPSPUtils.saveUserInfoToSP(app(), new TOPUserInfo("100009", "Old", false, "expired-token"));
        TOPSdkManager.getInstance().login(host);
        TOPAutoLoginActivity auto = launchNext(host);
        waitFor(auto::isFinishing);
        // A rejected token shows the expiry toast, clears the session and falls back to the login
        // screen, while the login callback stays unanswered.
        assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertFalse(TOPSPUtils.isLogin(app()));
        assertTrue(launchNext(auto) instanceof TOPLoginActivity);
        assertFalse(login.done());

        // With a single auth type there is nothing to choose: the caller gets the error.
        SdkTestSupport.channelConfig("auth", new JSONArray().put("GUEST"));
        // The session was cleared above, so the same expired user is stored again before the
        // second login.
        TOPSPUtils.saveUserInfoToSP(app(), new TOPUserInfo("100009", "Old", false, "expired-token"));
        TOPSdkManager.getInstance().login(host);
        launchNext(host);
        // await waits until the callback has a result. Here the result is error 4011 rather than a
        // login screen.
        assertEquals(4011, login.await().error.getCode());
    }

    @Test
    public void defaultAndSingleLoginAreSilent() throws Exception {
        // Guest is the default login and is allowed on the first login, with the agreement check
        // and the welcome toast off, so the only screen shown is the invisible auth one.
        SdkTestSupport.channelConfig("defaultLogin", "guest", "autoLoginFirstTime", true,
                "agreementCheck", false, "welcomeToast", false);
        TOPSdkManager.getInstance().login(host);
        assertTrue(launchNext(host) instanceof TOPInvisibleAuthActivity);
        String id = login.await().value.getId();
        assertEquals(TOPSPUtils.getAppUserId(app()), id);

        TOPSPUtils.clearSpUserData(app());                    // not the first login any more
        TOPSdkManager.getInstance().login(host);
        // Without the first-login flag the default login is not applied, and the normal login
        // screen appears.
        assertTrue(launchNext(host) instanceof TOPLoginActivity);

        SdkTestSupport.channelConfig("defaultLogin", "twitter"); // not an enabled platform
        TOPSdkManager.getInstance().login(host);
        assertTrue(launchNext(host) instanceof TOPLoginActivity);

        // A single auth type also logs in without showing a screen, through the same invisible
        // activity, and answers with the guest name Guest0001.
        SdkTestSupport.channelConfig("auth", new JSONArray().put("GUEST"), "agreementCheck", false, "welcomeToast", false);
        newLoginCallback();
        TOPSdkManager.getInstance().login(host);
        assertTrue(launchNext(host) instanceof TOPInvisibleAuthActivity);
        assertEquals("Guest0001", login.await().value.getName());
    }

    @Test
    public void moreScreenBackAndClose() throws Exception {
        Locale.setDefault(new Locale("tr", "TR"));            // where "i" upper-cases to a dotted capital
        // Under this locale, a locale-sensitive upper-casing of the lower-case "email" would give
        // a dotted capital I, and the EMAIL extra asserted below would then not match.
        SdkTestSupport.channelConfig("auth", new JSONArray().put("GUEST").put("GOOGLE").put("FACEBOOK").put("email"));
        TOPSdkManager.getInstance().login(host);
        TOPLoginActivity screen = launchNext(host);
        screen.findViewById(R.id.gp_btn_more).performClick();
        // More finishes the login screen and opens the select screen. Its list holds one row,
        // Email, the only platform left after those shown on the login screen.
        assertTrue(screen.isFinishing());
        TOPLoginSelectActivity select = launchNext(screen);
        RecyclerView rest = select.findViewById(R.id.gp_rv_login);
        layout(rest);
        assertEquals(1, rest.getChildCount());
        assertEquals("Email", ((TextView) rest.getChildAt(0).findViewById(R.id.btn_type)).getText().toString());
        rest.getChildAt(0).performClick();
        assertEquals("EMAIL", shadowOf(select).getNextStartedActivity().getStringExtra("PlatformType"));

        // Back starts a new login screen. Closing that screen answers the callback with 7206, the
        // same code as closing the agreement screen.
        select.findViewById(R.id.gp_iv_back).performClick();
        assertTrue(select.isFinishing());
        screen = launchNext(select);
        screen.findViewById(R.id.gp_iv_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(7206, login.error.getCode());
    }

    @Test
    public void accountCenter() throws Exception {
        TOPSdkManager.getInstance().enterUserCenter(host);    // no login yet
        assertNull(shadowOf(host).getNextStartedActivity());

        // With GOOGLE as the default login, the auth screen starts Google sign-in for a result.
        // The test answers that result with an id and an id token.
        SdkTestSupport.channelConfig("defaultLogin", "GOOGLE", "agreementCheck", false, "welcomeToast", false);
        TOPSdkManager.getInstance().login(host);
        Activity auth = launchNext(host);
        Intent signIn = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("idToken", "google-id-token-g1"));
        String uid = login.await().value.getId();
        // The config is reset before the account center opens, so its lists reflect the default
        // platforms.
        SdkTestSupport.channelConfig();

        // Result also serves as the close callback; its value becomes true when the center's close
        // button is tapped.
        SdkTestSupport.Result<Boolean> closed = new SdkTestSupport.Result<>();
        TOPSdkManager.getInstance().registerUserCenterCloseCallback(closed);
        TOPSdkManager.getInstance().enterUserCenter(host);
        TOPAccountCenterActivity center = launchNext(host);
        RecyclerView binds = center.findViewById(R.id.gp_rv_bind);
        RecyclerView agreements = center.findViewById(R.id.gp_rv_agreement);
        TextView userName = center.findViewById(R.id.tv_user_name);
        // The rows and the user name arrive asynchronously. Each poll lays the list out again, so
        // the first row exists and shows the finished mark once Google is bound.
        waitFor(() -> {
            layout(binds);
            return mark(binds.getChildAt(0)) == R.mipmap.top_finish && userName.length() > 0;
        });
        assertEquals("Google user " + uid, userName.getText().toString());
        assertEquals("ID: " + uid, ((TextView) center.findViewById(R.id.tv_user_id)).getText().toString());
        assertEquals(2, binds.getChildCount());               // GUEST and EMAIL are not bindable
        assertEquals("Bind Facebook", ((TextView) binds.getChildAt(1).findViewById(R.id.tv_platform_name)).getText().toString());
        // An unbound platform shows the top_right mark, while a bound one shows top_finish.
        assertEquals(R.mipmap.top_right, mark(binds.getChildAt(1)));
        // Tapping an already bound row only shows a toast.
        binds.getChildAt(0).performClick();
        assertEquals("You have already bound Google.", ShadowToast.getTextOfLatestToast());
        // Tapping an unbound row starts the bind flow, carrying the platform and action "bind" as
        // extras.
        binds.getChildAt(1).performClick();
        Intent bind = shadowOf(center).getNextStartedActivity();
        assertEquals("FACEBOOK", bind.getStringExtra("PlatformType"));
        assertEquals("bind", bind.getStringExtra("action"));

        waitFor(() -> agreements.getAdapter().getItemCount() == 2);
        layout(agreements);
        // The second agreement row opens the privacy page.
        agreements.getChildAt(1).performClick();
        assertTrue(shadowOf(center).getNextStartedActivity().getStringExtra("url").endsWith("/agreement/privacy"));
        center.findViewById(R.id.iv_close).performClick();
        assertTrue(closed.value);
        assertTrue(center.isFinishing());

        SdkTestSupport.Result<Boolean> out = new SdkTestSupport.Result<>();
        TOPSdkManager.getInstance().registerLogoutCallback(out);
        TOPSdkManager.getInstance().enterUserCenter(host);
        center = launchNext(host);
        center.findViewById(R.id.btn_logout).performClick();
        // Logout answers true through the registered callback, finishes the center, clears the
        // session and sends the logout request with an empty body.
        assertTrue(out.await().value);
        assertTrue(center.isFinishing());
        assertFalse(TOPSPUtils.isLogin(app()));
        waitFor(() -> sent("/auth/v2/logout", ""));
    }

    /** Taps the guest button of the login screen; the login leads to the agreement screen. */
    private static TOPAgreementActivity guestToAgreement(TOPLoginActivity screen) throws Exception {
        // Index 0 is the guest button, following the default order checked in the first test.
        loginButtons(screen).get(0).performClick();
        launchNext(screen);                                   // the invisible auth screen logs in the guest
        // The login screen finishes once the guest login succeeds. By then it has started the
        // agreement screen that the second launchNext returns.
        waitFor(screen::isFinishing);
        return launchNext(screen);
    }

    /**
     * Replaces the login result with a fresh one and registers it, so a later login in the same
     * test is not judged by an earlier outcome.
     */
    private void newLoginCallback() {
        login = new SdkTestSupport.Result<>();
        TOPSdkManager.getInstance().registerLoginCallback(login);
    }

    /**
     * True when a recorded request has exactly this path, followed by the space, and a body
     * containing bodyPart; an empty bodyPart matches any body. The list is locked during the loop
     * because the interceptor may add entries from other threads while it runs.
     */
    private boolean sent(String path, String bodyPart) {
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(path + " ") && request.contains(bodyPart)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects, in layout order, the direct children of the login container whose id is btn_login;
     * all other children are skipped.
     */
    private static List<View> loginButtons(Activity screen) {
        ViewGroup box = screen.findViewById(R.id.ll_login_container);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i).getId() == R.id.btn_login) {
                buttons.add(box.getChildAt(i));
            }
        }
        return buttons;
    }

    /**
     * Reads each button's btn_type text, keeping the buttons' order.
     */
    private static List<String> labels(List<View> buttons) {
        List<String> labels = new ArrayList<>();
        for (View button : buttons) {
            labels.add(((TextView) button.findViewById(R.id.btn_type)).getText().toString());
        }
        return labels;
    }

    /**
     * Returns the resource id that Robolectric recorded for the bind icon's drawable, for
     * comparison with R.mipmap ids.
     */
    private static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.btn_bind_unbind)).getDrawable()).getCreatedFromResId();
    }

    /** Lays the list out, as a frame would, so that its rows exist. */
    private static void layout(View list) {
        // Pending main-looper work, such as adapter updates, runs first so that the layout sees
        // the current items.
        SdkTestSupport.idle();
        // Exact 1080 by 1920 measure specs let the list lay out its rows without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Lets the main looper's clock run (timers, animations) until the condition holds. */
    private static void runClock(Callable<Boolean> condition) throws Exception {
        // Runs at most 100 steps of 100 ms each, which is 10 s of looper time. The condition is
        // checked before each step, so the clock does not advance if it already holds.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the loop, so a condition first met on the last
        // step still passes.
        assertTrue("not reached in 10 s of clock", condition.call());
    }
}
