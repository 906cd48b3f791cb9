/*
 * Drives the email account screens end to end against a StubBackendServer started for each test.
 * Each flow calls TOPSdkManager.login on a plain host activity, which opens TOPLoginActivity;
 * tapping its Email row opens an invisible auth activity, which starts TOPEmailLoginActivity for a
 * result. Robolectric does not deliver that result by itself, so returnResult hands the email
 * screen's result code and intent back to auth, and only then does the login callback fire.
 * openEmailLogin sets login, screen, auth and emailRequest, and the later helpers read them, so it
 * must run first in every flow.
 */
package com.dradatro.topsdk.email;

import static com.dradatro.topsdk.SdkTestSupport.app;
import static com.dradatro.topsdk.SdkTestSupport.launchNext;
import static com.dradatro.topsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.email.callback.EmailCallback;
import com.dradatro.topsdk.email.net.TOPEmailNetApi;
import com.dradatro.topsdk.email.ui.TOPEmailForgetPasswordActivity;
import com.dradatro.topsdk.email.ui.TOPEmailLoginActivity;
import com.dradatro.topsdk.email.ui.TOPEmailSignUpActivity;
import com.dradatro.topsdk.sdk.TOPSdkManager;
import com.dradatro.topsdk.sdk.ui.TOPLoginActivity;
import com.example.backend.LocalHosts;
import com.example.backend.StubBackendServer;
import com.zorro.networking.AndroidNetworking;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Email login, sign-up and password reset, from the login screen's EMAIL button. */
@RunWith(RobolectricTestRunner.class)
public class TOPEmailLoginTest {

    private StubBackendServer server;
    private Activity host;
    /**
     * Receives the login callback; it is replaced on each openEmailLogin, so every session's
     * outcome is checked on its own.
     */
    private SdkTestSupport.Result<TOPUserInfo> login;
    private TOPLoginActivity screen;
    private Activity auth;
    /**
     * The intent auth started for the email screen; receiveResult needs it to match the pending
     * request.
     */
    private Intent emailRequest;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        SdkTestSupport.initSdk();
        // Turns off the agreement check and the welcome toast, so a login finishes without extra
        // screens or toasts; tearDown calls channelConfig again with no pairs after each test.
        SdkTestSupport.channelConfig("agreementCheck", false, "welcomeToast", false);
        // Removes any stored user, so each test starts logged out.
        TOPSPUtils.clearSpUserData(app());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.channelConfig();
        server.stop();
    }

    @Test
    public void signUpThenLogIn() throws Exception {
        String email = "new.user@example.com";
        TOPEmailLoginActivity emailLogin = openEmailLogin();
        emailLogin.findViewById(R.id.top_tv_sign_up).performClick();
        TOPEmailSignUpActivity signUp = launchNext(emailLogin);
        TextView send = signUp.findViewById(R.id.top_tv_send);
        // With the email field empty, a click shows only the prompt toast.
        assertToast("Please enter your email.", send);
        type(signUp, R.id.top_et_email, "new.user@");
        assertToast("Please enter a valid email address.", send);
        type(signUp, R.id.top_et_email, email);
        send.performClick();
        // After a successful code request the send button stops being clickable and shows a
        // countdown; it reads 60s or 59s depending on whether a tick has already passed.
        waitFor(() -> !send.isClickable());
        assertTrue(send.getText().toString().matches("(59|60)s"));
        // The server keeps the last code it issued for each address, so the test can type it as
        // the user would.
        type(signUp, R.id.top_et_code, server.lastCode(email));
        type(signUp, R.id.top_et_password, "secret1");
        signUp.findViewById(R.id.top_tv_sign_up).performClick();
        waitFor(signUp::isFinishing);                         // registered, then logged in
        // Finishing sign-up also finishes the email login screen beneath it.
        assertTrue(emailLogin.isFinishing());
        // Nothing reaches the login callback until the email screen's result is handed to auth.
        returnResult(emailLogin);
        String uid = login.await().value.getId();
        assertEquals(email, login.value.getName());
        // The new account's id is also the stored app user id.
        assertEquals(uid, TOPSPUtils.getAppUserId(app()));

        TOPSPUtils.clearSpUserData(app());                    // next session, nobody stored
        emailLogin = openEmailLogin();
        TextView typed = emailLogin.findViewById(R.id.top_et_email);
        assertEquals(email, typed.getText().toString());      // remembered
        View go = emailLogin.findViewById(R.id.top_tv_login);
        // The checks run in a fixed order: empty email, malformed email, missing password, then
        // password format. Each click shows one toast.
        type(emailLogin, R.id.top_et_email, "");
        assertToast("Please enter your email.", go);
        type(emailLogin, R.id.top_et_email, "new.user");
        assertToast("Please enter a valid email address.", go);
        type(emailLogin, R.id.top_et_email, email);
        assertToast("Please enter your password.", go);
        // "s3!" is only 3 characters and includes a symbol, so it breaks the 6-to-20
        // letters-or-digits rule.
        type(emailLogin, R.id.top_et_password, "s3!");
        assertToast("The password must be 6 to 20 letters or digits.", go);
        type(emailLogin, R.id.top_et_password, "wrong11");
        go.performClick();
        // A wrong password keeps the screen open and shows the server's message.
        waitFor(() -> "The email or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(emailLogin.isFinishing());
        type(emailLogin, R.id.top_et_password, "secret1");
        go.performClick();
        waitFor(emailLogin::isFinishing);
        // The email screen reports a successful login to auth with result code 200.
        assertEquals(200, shadowOf(emailLogin).getResultCode());
        returnResult(emailLogin);
        assertEquals(uid, login.await().value.getId());
        assertTrue(TOPSPUtils.isLogin(app()));
        // A successful login also closes the login screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordResets() throws Exception {
        String email = "forgot@example.com";
        register(email, "oldpass1");
        TOPEmailLoginActivity emailLogin = openEmailLogin();
        emailLogin.findViewById(R.id.top_tv_forgot).performClick();
        TOPEmailForgetPasswordActivity forgot = launchNext(emailLogin);
        TextView send = forgot.findViewById(R.id.top_tv_send);
        type(forgot, R.id.top_et_email, email);
        // Requests now fail until AndroidNetworking is initialized again below, so the first send
        // fails.
        SdkTestSupport.pointAtClosedPort();
        // Clearing the toast record means the count below only sees the failure's toast.
        ShadowToast.reset();
        send.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);     // a failed send leaves the button
        // The label returns to "Send Code" with no countdown.
        assertEquals("Send Code", send.getText().toString());
        assertTrue(send.isClickable());
        // Points networking back at the running server's port, so the retry can reach it.
        AndroidNetworking.initialize(app(), LocalHosts.client(server.getPort()));
        send.performClick();
        waitFor(() -> !send.isClickable());
        type(forgot, R.id.top_et_code, server.lastCode(email));
        type(forgot, R.id.top_et_password, "newpass1");
        forgot.findViewById(R.id.top_tv_submit).performClick();
        waitFor(forgot::isFinishing);
        // The reset screen closes and confirms with a toast.
        assertEquals("Password reset successfully.", ShadowToast.getTextOfLatestToast());

        View go = emailLogin.findViewById(R.id.top_tv_login);
        type(emailLogin, R.id.top_et_email, email);
        // The old password must now be refused.
        type(emailLogin, R.id.top_et_password, "oldpass1");
        go.performClick();
        waitFor(() -> "The email or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        type(emailLogin, R.id.top_et_password, "newpass1");
        go.performClick();
        waitFor(emailLogin::isFinishing);
        returnResult(emailLogin);
        // Logging in with the new password returns the registered email as the user name.
        assertEquals(email, login.await().value.getName());
    }

    @Test
    public void backAndClose() throws Exception {
        TOPEmailLoginActivity emailLogin = openEmailLogin();
        emailLogin.findViewById(R.id.top_iv_back).performClick();
        // Back sets 11 in the email_p extra; close sets 22, as assertClosesAll checks.
        assertEquals(11, shadowOf(emailLogin).getResultIntent().getIntExtra("email_p", -1));
        returnResult(emailLogin);
        assertFalse(screen.isFinishing());                    // back: choose another login
        // The login callback has not been called yet.
        assertFalse(login.done());

        // openEmail reuses the login screen that is still open instead of calling login again, so
        // login and screen keep their values.
        emailLogin = openEmail();
        emailLogin.findViewById(R.id.top_tv_forgot).performClick();
        Activity forgot = launchNext(emailLogin);
        // Back on the forgot and sign-up screens closes only that screen and leaves the email
        // login open.
        forgot.findViewById(R.id.top_iv_back).performClick();
        emailLogin.findViewById(R.id.top_tv_sign_up).performClick();
        Activity signUp = launchNext(emailLogin);
        signUp.findViewById(R.id.top_iv_back).performClick();
        assertTrue(forgot.isFinishing() && signUp.isFinishing());
        assertFalse(emailLogin.isFinishing());
        emailLogin.findViewById(R.id.top_tv_sign_up).performClick();
        signUp = launchNext(emailLogin);
        // Close on sign-up ends the whole login.
        assertClosesAll(emailLogin, signUp);

        emailLogin = openEmailLogin();
        emailLogin.findViewById(R.id.top_tv_forgot).performClick();
        // The same holds for close on the forgot-password screen.
        assertClosesAll(emailLogin, launchNext(emailLogin));

        emailLogin = openEmailLogin();
        // And for close on the email login itself, passed as both arguments.
        assertClosesAll(emailLogin, emailLogin);
    }

    /** Close on the given screen: the email screens close, the caller gets 7206, every SDK screen closes. */
    private void assertClosesAll(Activity emailLogin, Activity closing) throws Exception {
        closing.findViewById(R.id.top_iv_close).performClick();
        assertTrue(closing.isFinishing() && emailLogin.isFinishing());
        assertEquals(22, shadowOf(emailLogin).getResultIntent().getIntExtra("email_p", -1));
        // The result must go back to auth before the error reaches the callback.
        returnResult(emailLogin);
        assertEquals(7206, login.error.getCode());
        assertTrue(screen.isFinishing());
    }

    /** TOPSdkManager.login opens the login screen, whose EMAIL button opens the email login. */
    private TOPEmailLoginActivity openEmailLogin() throws Exception {
        // A new Result for each session, so a callback left over from a finished session cannot
        // satisfy await.
        login = new SdkTestSupport.Result<>();
        TOPSdkManager.getInstance().registerLoginCallback(login);
        TOPSdkManager.getInstance().login(host);
        screen = launchNext(host);
        return openEmail();
    }

    private TOPEmailLoginActivity openEmail() throws Exception {
        // Login buttons are child rows of ll_login_container; every row whose btn_type label reads
        // "Email" is clicked.
        ViewGroup box = screen.findViewById(com.dradatro.topsdk.sdk.R.id.ll_login_container);
        for (int i = 0; i < box.getChildCount(); i++) {
            TextView label = box.getChildAt(i).findViewById(com.dradatro.topsdk.sdk.R.id.btn_type);
            if (label != null && "Email".equals(label.getText().toString())) {
                box.getChildAt(i).performClick();
            }
        }
        auth = launchNext(screen);                            // the invisible auth screen
        // peek leaves the started request queued, so launchNext(auth) can still open it; the
        // intent is kept for returnResult.
        emailRequest = shadowOf(auth).peekNextStartedActivityForResult().intent;
        return launchNext(auth);
    }

    /** The system's part: the finished email login's result goes back to the auth screen. */
    private void returnResult(Activity emailLogin) {
        // Copies the finished email screen's result code and intent onto auth's pending request.
        shadowOf(auth).receiveResult(emailRequest, shadowOf(emailLogin).getResultCode(),
                shadowOf(emailLogin).getResultIntent());
        // idle follows so work posted by the result handler runs before the asserts.
        SdkTestSupport.idle();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Only meaningful when the click shows a new toast, since an older toast with the same text
     * would also pass.
     */
    private static void assertToast(String message, View button) {
        button.performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers through TOPEmailNetApi without the screens: send a code, then register with the
     * code the server recorded.
     */
    private void register(String email, String password) throws Exception {
        final SdkTestSupport.Result<Boolean> done = new SdkTestSupport.Result<>();
        // One callback serves both requests and forwards each outcome to done.
        EmailCallback callback = new EmailCallback() {
            @Override
            public void onSuccess() {
                done.onSuccess(true);
            }

            @Override
            public void onFailed(TOPError error) {
                done.onFailed(error);
            }
        };
        // The code must be sent first, so the server has a code for lastCode to return.
        TOPEmailNetApi.getInstance().sendVerificationCode(email, callback);
        done.await();
        // calls goes back to zero before the second request, so the same Result can be awaited
        // again.
        done.calls = 0;
        TOPEmailNetApi.getInstance().emailRegister(email, password, server.lastCode(email), callback);
        // A null error means the registration was accepted.
        assertNull(done.await().error);
    }
}
