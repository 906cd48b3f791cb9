/*
 * Tests Facebook login started through TOPApiManager.authorizationLogin. startLogin registers a
 * Result callback and opens the auth activity. answer then checks the login intent that activity
 * started and delivers a chosen result code and intent for it. The backend turns an accepted token
 * into a stored user. tearDown clears the current AccessToken, a static value that would otherwise
 * carry into the next test.
 */
package com.dradatro.topsdk.facebook.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.SdkTestSupport.Result;
import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.authorize.TOPAuthorizeApi;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.facebook.R;
import com.example.backend.StubBackendServer;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/** Facebook login through authorizationLogin: token, cancel, error, request codes, permissions. */
@RunWith(RobolectricTestRunner.class)
public class TOPFacebookHandlerTest {

    private StubBackendServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        SdkTestSupport.initSdk();
        TOPSPUtils.clearSpUserData(SdkTestSupport.app());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        AccessToken.setCurrentAccessToken(null);
    }

    /** Starts a Facebook login and returns the auth activity that sent the login intent. */
    private Activity startLogin(Result<TOPUserInfo> login) throws Exception {
        TOPApiManager.getInstance().registerLoginCallback(login);
        TOPApiManager.getInstance().authorizationLogin(host, PlatformTypeEnum.FACEBOOK);
        // Returns the auth activity that authorizationLogin started.
        return SdkTestSupport.launchNext(host);
    }

    private static void answer(Activity auth, int resultCode, Intent data) {
        // get removes the request from the queue, so a later answer sees the next one.
        IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        // The handler must start login with request code 64206; results under other codes are
        // ignored, as the second test shows.
        assertEquals(64206, request.requestCode);
        assertEquals(LoginManager.ACTION_LOGIN, request.intent.getAction());
        shadowOf(auth).receiveResult(request.intent, resultCode, data);
    }

    private static Intent token(String token) {
        // The userId is derived from the token, so "fb-1" gives "u-fb-1".
        return new Intent().putExtra("token", token).putExtra("userId", "u-" + token);
    }

    @Test
    public void facebookLoginLogsOutFirstAndAsksEmail() throws Exception {
        // A token from an earlier session is set before login starts.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u-old", null, null, null));
        Result<TOPUserInfo> first = new Result<>();
        Activity auth = startLogin(first);
        // Starting a login clears that earlier token, so the previous account is not reused.
        assertNull(AccessToken.getCurrentAccessToken());
        IntentForResult request = shadowOf(auth).peekNextStartedActivityForResult();
        // By default the login asks for public_profile and email.
        assertEquals(Arrays.asList("public_profile", "email"), request.intent.getStringArrayListExtra("permissions"));
        answer(auth, Activity.RESULT_OK, token("fb-1"));
        TOPUserInfo user = first.await().value;
        // The token of the logged-in user is stored.
        assertEquals(user.getToken(), TOPSPUtils.getToken(SdkTestSupport.app()));
    }

    @Test
    public void facebookLoginFailuresRequestCodesAndEmailSetting() throws Exception {
        Result<TOPUserInfo> cancelled = new Result<>();
        Activity auth = startLogin(cancelled);
        // Google's request code is not the Facebook handler's: nothing happens.
        shadowOf(auth).callOnActivityResult(9001, Activity.RESULT_OK, token("fb-1"));
        SdkTestSupport.idle();
        // The callback has not fired and auth is still open.
        assertFalse(cancelled.done() || auth.isFinishing());
        answer(auth, Activity.RESULT_CANCELED, null);
        // A cancelled Facebook login reaches the caller as 7203.
        assertEquals(7203, cancelled.await().error.getCode());

        Result<TOPUserInfo> failed = new Result<>();
        // An error extra on an OK result becomes error 7027, and its text is passed on as the
        // message.
        answer(startLogin(failed), Activity.RESULT_OK, new Intent().putExtra("error", "login refused"));
        assertEquals(7027, failed.await().error.getCode());
        assertEquals("login refused", failed.error.getMessage());

        // With the email setting off only public_profile is asked for.
        Activity noEmail = Robolectric.buildActivity(NoEmailActivity.class).setup().get();
        // Called directly with a null listener; only the started intent's permissions are checked.
        TOPAuthorizeApi.get(noEmail).doOauthVerify(noEmail, PlatformTypeEnum.FACEBOOK, null);
        assertEquals(Arrays.asList("public_profile"),
                shadowOf(noEmail).getNextStartedActivityForResult().intent.getStringArrayListExtra("permissions"));
    }

    /** A game whose settings turn the Facebook email permission off. */
    public static class NoEmailActivity extends Activity {
        /**
         * Built once and cached, so every getResources call returns the same object.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Only the email-permission flag is forced false; every other boolean
                        // comes from the real resources.
                        return id != R.bool.facebook_permission_enable_email && super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }
}
