/*
 * Tests TOPApiManager against StubBackendServer under Robolectric: init with and without an app
 * id, guest and Google login, auto login from the stored token, logout with and without the guest
 * prompt, binding, user info, agreements, and what onDestroy stops. Each test starts with a new
 * backend, an initialised SDK, no stored user data and a plain Activity as host; screens the SDK
 * opens are built with launchNext, and Google sign-in is answered by handing its activity a
 * result.
 */
package com.dradatro.topsdk.api;

import static com.dradatro.topsdk.SdkTestSupport.app;
import static com.dradatro.topsdk.SdkTestSupport.launchNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.SdkTestSupport.Result;
import com.dradatro.topsdk.api.bean.TOPBindData;
import com.dradatro.topsdk.api.bean.TOPChannelAgreementData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.billing.manage.BillingManager;
import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPOrderInfo;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.data.common.BasicConstants;
import com.example.backend.StubBackendServer;
import com.google.gson.Gson;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.ParsedRequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TOPApiManagerTest {

    /**
     * A process-wide singleton, so its state carries across tests unless setUp and tearDown reset
     * it.
     */
    private final TOPApiManager api = TOPApiManager.getInstance();
    private StubBackendServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        SdkTestSupport.initSdk();
        TOPSPUtils.clearSpUserData(app());
        // Debug logging off, so tests that count TOPSdk log lines start from the same state.
        api.setDebugEnabled(false);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the heartbeat and releases pay plugins so they do not reach the next test's
        // backend.
        api.onDestroy(app());
        api.setDebugEnabled(false);
        server.stop();
    }

    @Test
    public void initBothWaysAndCallsBeforeInit() throws Exception {
        Result<Boolean> failed = new Result<>();
        // An empty app id makes init fail with 7020, after which getChannel answers an empty
        // string.
        api.init(app(), "", failed);
        assertEquals(7020, failed.await().error.getCode());
        assertEquals("", api.getChannel());
        Result<TOPUserInfo> login = new Result<>();
        api.registerLoginCallback(login);
        // The calls below fail with 7211 before returning, which is why their errors are read
        // without waiting; the guest login starts no screen.
        api.guestLogin(host);
        assertEquals(7211, login.error.getCode());
        assertNull(shadowOf(host).getNextStartedActivity());
        // Cleared so the next check cannot pass on the error left by guestLogin.
        login.error = null;
        api.autoLogin(host);
        assertEquals(7211, login.error.getCode());
        Result<Boolean> logout = new Result<>();
        api.registerLogoutCallback(logout);
        api.logout(host);
        assertEquals(7211, logout.error.getCode());
        Result<TOPUserInfo> info = new Result<>();
        api.getUserInfo(info);
        assertEquals(7211, info.error.getCode());
        Result<List<String>> binds = new Result<>();
        api.getUserBindInfo(binds);
        assertEquals(7211, binds.error.getCode());
        Bind bind = new Bind();
        api.registerBindStatusCallback(bind);
        api.unbindPlatform(host, PlatformTypeEnum.GUEST);
        assertEquals(7211, bind.error.getCode());
        Result<TOPChannelAgreementData> agreements = new Result<>();
        // getChannelAgreement never answers here, while onEvent logs one TOPSdk line even with
        // debug logging off.
        api.getChannelAgreement(agreements);
        ShadowLog.clear();
        api.onEvent("level", "tip", "{}");
        SdkTestSupport.idle();
        assertEquals(0, agreements.calls);
        assertEquals(1, ShadowLog.getLogsForTag("TOPSdk").size());

        ShadowLog.clear();
        Result<Boolean> fromAsset = new Result<>();
        // The asset's settings give the app id and the channel "google"; after this init onEvent
        // logs nothing while debug logging is off.
        api.init(app(), fromAsset);
        assertTrue(fromAsset.await().value);
        assertEquals("top-demo-10001", Constants.appId);
        assertEquals("google", api.getChannel());
        api.onEvent("level", "tip", "{}");
        assertTrue(ShadowLog.getLogsForTag("TOPSdk").isEmpty());
        api.setDebugEnabled(true);
        Result<Boolean> fromArgument = new Result<>();
        // A second init replaces the app id from the argument, and with debug logging on it logs a
        // line starting "init success".
        api.init(app(), "game-42", fromArgument);
        assertTrue(fromArgument.await().value);
        assertEquals("game-42", Constants.appId);
        assertEquals("1.6.1.1", api.getSDKVersion());
        assertTrue(ShadowLog.getLogsForTag("TOPSdk").stream().anyMatch(log -> log.msg.startsWith("init success")));
    }

    @Test
    public void guestLoginStoresTheUserAndKeepsTheAccount() throws Exception {
        TOPUserInfo first = guestLogin();
        assertEquals("Guest0001", first.getName());
        assertTrue(first.isGuest());
        // A login fills four places: the stored user id and token, and the static uid in both
        // Constants and BasicConstants.
        assertEquals(first.getId(), TOPSPUtils.getAppUserId(app()));
        assertEquals(first.getToken(), TOPSPUtils.getToken(app()));
        assertEquals(first.getId(), Constants.uid);
        assertEquals(first.getId(), BasicConstants.uid);
        TOPSPUtils.clearSpUserData(app());                    // as a logout does: the device's guest id stays
        // The second login gets the same id back, as the device's guest id survives
        // clearSpUserData.
        assertEquals(first.getId(), guestLogin().getId());
    }

    @Test
    public void autoLoginWithTheStoredToken() throws Exception {
        Result<TOPUserInfo> none = new Result<>();
        api.registerLoginCallback(none);
        // With no stored token autoLogin fails at once with 7200.
        api.autoLogin(host);
        assertEquals(7200, none.error.getCode());

        TOPUserInfo user = guestLogin();
        // Reset so the check below shows that autoLogin itself sets logged.
        Constants.logged = false;
        Result<TOPUserInfo> auto = new Result<>();
        api.registerLoginCallback(auto);
        api.autoLogin(host);
        assertEquals(user.getId(), auto.await().value.getId());
        assertEquals(user.getToken(), auto.value.getToken());
        assertTrue(Constants.logged);

        // A token the backend does not know: autoLogin answers 4011 and the stored login is
        // cleared, leaving an empty token.
        TOPSPUtils.saveUserInfoToSP(app(), new TOPUserInfo(user.getId(), user.getName(), true, "stale"));
        Result<TOPUserInfo> rejected = new Result<>();
        api.registerLoginCallback(rejected);
        api.autoLogin(host);
        assertEquals(4011, rejected.await().error.getCode());
        assertFalse(TOPSPUtils.isLogin(app()));
        assertEquals("", TOPSPUtils.getToken(app()));
    }

    @Test
    public void logoutOfAPlatformUser() throws Exception {
        Result<Boolean> notLoggedIn = new Result<>();
        api.registerLogoutCallback(notLoggedIn);
        // Logout without a login fails at once with 7200.
        api.logout(host);
        assertEquals(7200, notLoggedIn.error.getCode());

        // The Google login starts an activity that asks for sign-in with a result; the callback is
        // registered afterwards and still gets the answer, since that comes only after
        // answerGoogle.
        api.authorizationLogin(host, PlatformTypeEnum.GOOGLE);
        Result<TOPUserInfo> login = new Result<>();
        api.registerLoginCallback(login);
        answerGoogle(launchNext(host), "ann");
        String token = login.await().value.getToken();
        assertFalse(login.value.isGuest());
        Result<Boolean> logout = new Result<>();
        api.registerLogoutCallback(logout);
        // A non-guest logout answers true at once with no dialog and clears the stored user id.
        api.logout(host);
        assertTrue(logout.value);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(TOPSPUtils.isLogin(app()));
        assertEquals("", TOPSPUtils.getAppUserId(app()));
        // Polled, since the server may end the old token's session after logout has already
        // answered; the ended session answers 4011.
        SdkTestSupport.waitFor(() -> sessionCode(token) == 4011);
    }

    @Test
    public void guestLogoutAsksFirst() throws Exception {
        String token = guestLogin().getToken();
        Result<Boolean> closed = new Result<>();
        Dialog dialog = logoutDialog(closed);
        assertEquals(app().getString(R.string.top_logout_hint),
                ((TextView) dialog.findViewById(R.id.top_hint_message)).getText().toString());
        // Closing the guest prompt answers 7212 and keeps the user logged in.
        dialog.findViewById(R.id.top_hint_close).performClick();
        assertEquals(7212, closed.error.getCode());
        assertTrue(TOPSPUtils.isLogin(app()));

        Result<Boolean> toBind = new Result<>();
        // The positive button opens the account center and answers nothing, and the user stays
        // logged in.
        logoutDialog(toBind).findViewById(R.id.top_hint_positive).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity", next.getComponent().getClassName());
        assertEquals(0, toBind.calls);
        assertTrue(Constants.logged);

        Result<Boolean> out = new Result<>();
        // Only the negative button logs the guest out, answering true.
        logoutDialog(out).findViewById(R.id.top_hint_negative).performClick();
        assertTrue(out.value);
        assertFalse(Constants.logged);
        assertFalse(TOPSPUtils.isLogin(app()));
        SdkTestSupport.waitFor(() -> sessionCode(token) == 4011);
    }

    @Test
    public void userInfoBindsAgreementsAndUnbind() throws Exception {
        Result<TOPUserInfo> notLoggedIn = new Result<>();
        // Without a login getUserInfo fails at once with 7200.
        api.getUserInfo(notLoggedIn);
        assertEquals(7200, notLoggedIn.error.getCode());
        TOPUserInfo user = guestLogin();
        Bind bind = new Bind();
        api.registerBindStatusCallback(bind);
        // Unbinding the guest platform while no other platform is bound fails with 4012.
        api.unbindPlatform(host, PlatformTypeEnum.GUEST);
        launchNext(host);
        assertEquals(4012, bind.await().error.getCode());

        bind = new Bind();
        api.registerBindStatusCallback(bind);
        // After a Google bind, unbinding guest succeeds with status 0 and the user is no longer a
        // guest, yet id and token stay the same.
        api.bindPlatform(host, PlatformTypeEnum.GOOGLE);
        answerGoogle(launchNext(host), "bea");
        assertEquals(PlatformTypeEnum.GOOGLE, bind.await().platform);
        bind = new Bind();
        api.registerBindStatusCallback(bind);
        api.unbindPlatform(host, PlatformTypeEnum.GUEST);
        launchNext(host);
        assertEquals("{\"bindType\":\"GUEST\",\"status\":0}", new Gson().toJson(bind.await().data));

        Result<List<String>> binds = new Result<>();
        api.getUserBindInfo(binds);
        assertEquals(Arrays.asList("GOOGLE"), binds.await().value);
        Result<TOPUserInfo> info = new Result<>();
        api.getUserInfo(info);
        assertEquals(user.getId(), info.await().value.getId());
        assertEquals(user.getToken(), info.value.getToken());
        assertFalse(info.value.isGuest());
        assertFalse(TOPSPUtils.isGuest(app()));

        Result<TOPChannelAgreementData> agreements = new Result<>();
        api.getChannelAgreement(agreements);
        assertEquals(2, agreements.await().value.getData().size());
        // The agreement URLs come back on the local server's port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/agreement/terms", agreements.value.getData().get(0).getUrl());
        api.setDebugEnabled(true);
        ShadowLog.clear();
        // agreementChecked has no callback; with debug logging on, its success shows only as the
        // first TOPSdk log line.
        api.agreementChecked("1,2");
        SdkTestSupport.waitFor(() -> !ShadowLog.getLogsForTag("TOPSdk").isEmpty());
        assertEquals("agreementChecked success", ShadowLog.getLogsForTag("TOPSdk").get(0).msg);
    }

    @Test
    public void onDestroyStopsTheHeartbeatAndReleasesPayPlugins() throws Exception {
        String id = guestLogin().getId();
        // Once login finishes the heartbeat sends the user's id to the server.
        SdkTestSupport.waitFor(() -> server.getHeartbeats().contains(id));
        BillingManager billing = BillingManager.getManager();
        Result<TOPPaymentData> paid = new Result<>();
        billing.registerPaymentCallback(paid);
        // Paying for the not_sold product fails with 7005.
        billing.pay(host, new TOPOrderInfo("ORD1", "s"), new TOPPayParameters("not_sold", "x", ""), null);
        assertEquals(7005, paid.await().error.getCode());

        guestLogin();
        Result<TOPPaymentData> released = new Result<>();
        billing.registerPaymentCallback(released);
        billing.pay(host, new TOPOrderInfo("ORD2", "s"), new TOPPayParameters("not_sold", "x", ""), null);
        // onDestroy while this second payment is open: its callback never answers, and the
        // heartbeat count stays the same over the wait.
        api.onDestroy(host);
        int beats = server.getHeartbeats().size();
        // Real time passes, so a beat still scheduled would have reached the server.
        Thread.sleep(1600);
        SdkTestSupport.idle();
        assertEquals(beats, server.getHeartbeats().size());
        assertEquals(0, released.calls);
    }

    private TOPUserInfo guestLogin() throws Exception {
        Result<TOPUserInfo> login = new Result<>();
        api.registerLoginCallback(login);
        api.authorizationLogin(host, PlatformTypeEnum.GUEST);
        // The guest login runs in an activity that finishes itself once login has answered.
        Activity invisible = launchNext(host);
        assertNull(login.await().error);
        assertTrue(invisible.isFinishing());
        return login.value;
    }

    private Dialog logoutDialog(Result<Boolean> callback) {
        api.registerLogoutCallback(callback);
        api.logout(host);
        // getLatestDialog is the last dialog shown; each call registers a new callback, so every
        // result sees only its own answer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The Google sign-in screen's answer, as the stand-in reads it. */
    private static void answerGoogle(Activity invisible, String account) {
        // The sign-in intent is taken off the queue and its result delivered to the invisible
        // activity's onActivityResult.
        ShadowActivity.IntentForResult signIn = shadowOf(invisible).getNextStartedActivityForResult();
        shadowOf(invisible).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", account).putExtra("idToken", "google-id-token-" + account));
    }

    /** The code the server answers for a session token. */
    private static int sessionCode(String token) throws Exception {
        // Held in an array so the listener can write it; 0 means no answer yet, and a network
        // error gives -1 so the wait still ends.
        final int[] code = new int[1];
        // The token goes in the Authorization header and only the body's code is read.
        AndroidNetworking.post("https://api.example/auth/v2/user/info").addHeaders("Authorization", token).build()
                .getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
                    @Override
                    public void onResponse(TOPBaseResults response) {
                        code[0] = response.code;
                    }

                    @Override
                    public void onError(ANError error) {
                        code[0] = -1;
                    }
                });
        SdkTestSupport.waitFor(() -> code[0] != 0);
        return code[0];
    }

    /**
     * Keeps the platform from either answer, so await ends after onSuccess or onFailed; unlike
     * Result it counts nothing.
     */
    private static class Bind implements TOPBindCallback {
        PlatformTypeEnum platform;
        TOPBindData data;
        TOPError error;

        @Override
        public void onSuccess(PlatformTypeEnum platformType, TOPBindData bindData) {
            platform = platformType;
            data = bindData;
        }

        @Override
        public void onFailed(PlatformTypeEnum platformType, TOPError e) {
            platform = platformType;
            error = e;
        }

        Bind await() throws Exception {
            SdkTestSupport.waitFor(() -> platform != null);
            return this;
        }
    }
}
