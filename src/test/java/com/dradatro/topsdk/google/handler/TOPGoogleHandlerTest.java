/*
 * Tests Google sign-in and account binding with Robolectric against a StubBackendServer. Each flow
 * starts an SDK entry point on a host activity and takes the invisible auth activity it launches.
 * answerSignIn or answerFacebook then answers that activity's pending request, so no real sign-in
 * screen runs. Login results arrive on a Result callback and bind results on a TOPBindCallback;
 * the account list is read back with getUserBindInfo. setUp clears stored user data and both
 * managers' bind callbacks, so no callback from an earlier test receives this test's results.
 */
package com.dradatro.topsdk.google.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.SdkTestSupport.Result;
import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPBindData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.authorize.TOPAuthorizeApi;
import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.google.R;
import com.dradatro.topsdk.sdk.TOPSdkManager;
import com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity;
import com.dradatro.topsdk.sdk.ui.TOPAgreementActivity;
import com.dradatro.topsdk.sdk.ui.TOPLoginActivity;
import com.example.backend.StubBackendServer;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Google sign-in (login screen, authorizationLogin), bind from the account center and the API, unbind. */
@RunWith(RobolectricTestRunner.class)
public class TOPGoogleHandlerTest {

    private StubBackendServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        SdkTestSupport.initSdk();
        TOPSPUtils.clearSpUserData(SdkTestSupport.app());
        TOPApiManager.getInstance().unregisterBindStatusCallback();
        TOPSdkManager.getInstance().unregisterBindStatusCallback();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Intent account(String id) {
        // The idToken is derived from the id, so account("a") carries "google-id-token-a".
        return new Intent().putExtra("id", id).putExtra("idToken", "google-id-token-" + id);
    }

    /** Answers the sign-in intent the auth activity started (request code 9001). */
    static void answerSignIn(Activity auth, int resultCode, Intent data) {
        // get removes the request, so each call answers the next sign-in started by that activity.
        IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.getAction());
        shadowOf(auth).receiveResult(request.intent, resultCode, data);
    }

    /**
     * Runs a full Google login through the API and returns once its callback has fired.
     */
    private Result<TOPUserInfo> apiLogin(Intent data) throws Exception {
        Result<TOPUserInfo> login = new Result<>();
        TOPApiManager.getInstance().registerLoginCallback(login);
        TOPApiManager.getInstance().authorizationLogin(host, PlatformTypeEnum.GOOGLE);
        answerSignIn(SdkTestSupport.launchNext(host), Activity.RESULT_OK, data);
        return login.await();
    }

    @Test
    public void googleLoginFromLoginScreen() throws Exception {
        TOPSdkManager.getInstance().login(host);
        TOPLoginActivity screen = SdkTestSupport.launchNext(host);
        // Looks for the row labelled Google and keeps its btn_login view, which is then clicked.
        ViewGroup container = screen.findViewById(R.id.ll_login_container);
        View google = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView label = container.getChildAt(i).findViewById(R.id.btn_type);
            if (label != null && "Google".contentEquals(label.getText())) {
                google = container.getChildAt(i).findViewById(R.id.btn_login);
            }
        }
        google.performClick();
        answerSignIn(SdkTestSupport.launchNext(screen), Activity.RESULT_OK, account("a"));
        // After the sign-in result the login screen closes.
        SdkTestSupport.waitFor(screen::isFinishing);
        // The finishing login screen has also started TOPAgreementActivity.
        assertEquals(TOPAgreementActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        TOPUserInfo saved = TOPSPUtils.getUserInfo4SP(SdkTestSupport.app());
        // The stored user's name starts with "Google user"; the assert shows the actual name if it
        // does not.
        assertTrue(saved.getName(), saved.getName().startsWith("Google user"));
    }

    @Test
    public void googleLoginFailuresAndRequestCodes() throws Exception {
        Result<TOPUserInfo> login = new Result<>();
        TOPApiManager.getInstance().registerLoginCallback(login);
        TOPApiManager.getInstance().authorizationLogin(host, PlatformTypeEnum.GOOGLE);
        Activity auth = SdkTestSupport.launchNext(host);
        // Facebook's request code is not the Google handler's: nothing happens.
        shadowOf(auth).callOnActivityResult(64206, Activity.RESULT_OK, account("a"));
        SdkTestSupport.idle();
        // The callback has not fired and auth is still open.
        assertFalse(login.done() || auth.isFinishing());
        // A cancelled sign-in carrying status 12501 reaches the caller as 7203.
        answerSignIn(auth, Activity.RESULT_CANCELED, new Intent().putExtra("statusCode", 12501));
        assertEquals(7203, login.await().error.getCode());

        // Each pair is {status code sent, error code expected}; in both cases the sign-in status
        // comes back unchanged as the error code.
        int[][] cases = {{10, 10}, {7, 7}};
        for (int[] c : cases) {
            Result<TOPUserInfo> failed = apiLogin(new Intent().putExtra("statusCode", c[0]));
            assertEquals(c[1], failed.error.getCode());
        }

        // No live activity, and no client id in the settings: 7209.
        Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
        // Finished before authorize is called.
        gone.finish();
        assertEquals(7209, authorize(gone, PlatformTypeEnum.GOOGLE).error.getCode());
        Activity noClientId = Robolectric.buildActivity(NoClientIdActivity.class).setup().get();
        // An empty google_client_id also fails with 7209.
        assertEquals(7209, authorize(noClientId, PlatformTypeEnum.GOOGLE).error.getCode());
    }

    @Test
    public void bindFromAccountCenterShowsStateAndNamedErrors() throws Exception {
        // A Facebook account owned by another user.
        Result<TOPUserInfo> owner = new Result<>();
        TOPApiManager.getInstance().registerLoginCallback(owner);
        TOPApiManager.getInstance().authorizationLogin(host, PlatformTypeEnum.FACEBOOK);
        Activity fbAuth = SdkTestSupport.launchNext(host);
        // The backend now links Facebook token fb-owner to the first user.
        answerFacebook(fbAuth, "fb-owner");
        owner.await();
        // A guest then logs in and becomes the user who tries to bind.
        SdkTestSupport.guestLogin(host);

        TOPSdkManager.getInstance().enterUserCenter(host);
        TOPAccountCenterActivity center = SdkTestSupport.launchNext(host);
        RecyclerView list = center.findViewById(R.id.gp_rv_bind);
        // Rows can only be clicked once they have views, so the test waits until position 1
        // exists.
        SdkTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);

        // Row 1 starts a Facebook bind; using fb-owner's token again is refused with the named
        // toast.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        answerFacebook(SdkTestSupport.launchNext(center), "fb-owner");
        SdkTestSupport.waitFor(() -> "This Facebook account is already bound to another user".equals(ShadowToast.getTextOfLatestToast()));

        // Row 0 starts a Google bind with a new account.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        answerSignIn(SdkTestSupport.launchNext(center), Activity.RESULT_OK, account("c"));
        // The row is looked up again on each check, and the wait ends once its marker shows the
        // top_finish image.
        SdkTestSupport.waitFor(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            ImageView marker = row == null ? null : row.itemView.findViewById(R.id.btn_bind_unbind);
            return marker != null && shadowOf(marker.getDrawable()).getCreatedFromResId() == R.mipmap.top_finish;
        });
        assertEquals("GOOGLE bound successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindAndUnbindThroughApi() throws Exception {
        SdkTestSupport.guestLogin(host);
        List<Object> results = new ArrayList<>();
        // bindPlatform reports to the callback registered on TOPSdkManager.
        TOPSdkManager.getInstance().registerBindStatusCallback(new TOPBindCallback() {
            @Override
            public void onSuccess(PlatformTypeEnum platformType, TOPBindData bindData) {
                // Successes are kept as JSON, so the bind data is compared as one string.
                results.add(new Gson().toJson(bindData));
            }

            @Override
            public void onFailed(PlatformTypeEnum platformType, TOPError error) {
                results.add(error);
            }
        });
        // "mine" is bound first; "second" is another Google account, and it is refused with 4009
        // because one is already bound.
        String[] accounts = {"mine", "second"};
        for (String id : accounts) {
            TOPSdkManager.getInstance().bindPlatform(host, PlatformTypeEnum.GOOGLE);
            answerSignIn(SdkTestSupport.launchNext(host), Activity.RESULT_OK, account(id));
            // Each pass waits for one result and removes it, so the next wait starts from an empty
            // list.
            SdkTestSupport.waitFor(() -> results.size() == 1);
            Object result = results.remove(0);
            if (id.equals("mine")) {
                assertEquals("{\"bindType\":\"GOOGLE\",\"status\":1}", result);
                assertEquals("[GUEST, GOOGLE]", bindList());
            } else {
                assertEquals(4009, ((TOPError) result).getCode());
                assertEquals("You have already bound a Google account", ((TOPError) result).getMessage());
            }
        }
        TOPSdkManager.getInstance().bindPlatform(host, PlatformTypeEnum.GOOGLE);
        // Cancelling a bind sign-in gives 7203 on the bind callback.
        answerSignIn(SdkTestSupport.launchNext(host), Activity.RESULT_CANCELED, new Intent().putExtra("statusCode", 12501));
        SdkTestSupport.waitFor(() -> results.size() == 1);
        assertEquals(7203, ((TOPError) results.remove(0)).getCode());

        // unbindPlatform is called on TOPApiManager, so a callback is registered there too.
        TOPApiManager.getInstance().registerBindStatusCallback(new TOPBindCallback() {
            @Override
            public void onSuccess(PlatformTypeEnum platformType, TOPBindData bindData) {
                results.add(new Gson().toJson(bindData));
            }

            @Override
            public void onFailed(PlatformTypeEnum platformType, TOPError error) {
                results.add(error);
            }
        });
        TOPApiManager.getInstance().unbindPlatform(host, PlatformTypeEnum.GOOGLE);
        // Unbinding opens an auth activity that must be launched, but it needs no sign-in answer.
        SdkTestSupport.launchNext(host);
        SdkTestSupport.waitFor(() -> results.size() == 1);
        // Unbinding reports status 0, and only GUEST remains bound.
        assertEquals("{\"bindType\":\"GOOGLE\",\"status\":0}", results.get(0));
        assertEquals("[GUEST]", bindList());
    }

    /**
     * Reads the bound platform names and returns them as their string form, for example "[GUEST,
     * GOOGLE]".
     */
    private static String bindList() throws Exception {
        Result<List<String>> list = new Result<>();
        TOPApiManager.getInstance().getUserBindInfo(list);
        return String.valueOf(list.await().value);
    }

    static void answerFacebook(Activity auth, String token) {
        // Unlike answerSignIn, the request code is not checked; the token and its derived userId
        // are sent back with RESULT_OK.
        IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, request.intent.getAction());
        shadowOf(auth).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("token", token).putExtra("userId", "u-" + token));
    }

    /** Runs a platform handler's authorize through TOPAuthorizeApi, as the auth activity does. */
    static Outcome authorize(Activity activity, PlatformTypeEnum platform) {
        // Outcome keeps only the error, and idle runs queued work before it is returned.
        Outcome outcome = new Outcome();
        TOPAuthorizeApi.get(activity).doOauthVerify(activity, platform, outcome);
        SdkTestSupport.idle();
        return outcome;
    }

    static class Outcome implements TOPAuthListener {
        TOPError error;

        @Override
        public void onStart(PlatformTypeEnum target) {
        }

        @Override
        public void onSuccess(PlatformTypeEnum target, int requestCode, TOPAuthorizeData data) {
        }

        @Override
        public void onError(PlatformTypeEnum target, int requestCode, TOPError e) {
            error = e;
        }

        @Override
        public void onCancel(PlatformTypeEnum target, int requestCode) {
        }
    }

    /** A game whose settings leave google_client_id empty. */
    public static class NoClientIdActivity extends Activity {
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and cached; only google_client_id is replaced with an empty string, and
            // every other string comes from the real resources.
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.google_client_id ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }
}
