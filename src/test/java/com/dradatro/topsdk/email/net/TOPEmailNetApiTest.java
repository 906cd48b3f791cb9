/*
 * Checks that TOPEmailNetApi reports server refusals and network failures through its callbacks.
 * Two small callback classes record the last success or TOPError. call and login block on
 * SdkTestSupport.waitFor until one of those fields is set. The requests run in order against one
 * StubBackendServer, which is stopped partway through so that the last request fails.
 */
package com.dradatro.topsdk.email.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.email.bean.TOPEmailUserInfo;
import com.dradatro.topsdk.email.callback.EmailCallback;
import com.dradatro.topsdk.email.callback.EmailLoginCallback;
import com.example.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TOPEmailNetApiTest {

    private static final String EMAIL = "ann@mail.example";

    private StubBackendServer server;
    private final TOPEmailNetApi api = TOPEmailNetApi.getInstance();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        SdkTestSupport.initSdk();
        // Emptied, so the test can show that a refused login leaves it empty.
        Constants.uid = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusalsAndNetworkErrorsReachTheCallbacks() throws Exception {
        // No code was sent for this address, so registering with 000000 is refused with 4002 and a
        // message.
        TOPError error = call(r -> api.emailRegister(EMAIL, "secret1", "000000", r)).error;
        assertEquals(4002, error.getCode());
        assertNotNull(error.getMessage());
        // The address was never registered, so login is refused with 4005 and the uid stays empty.
        assertEquals(4005, login("secret9").error.getCode());
        assertEquals("", Constants.uid);

        server.stop();
        // With the server stopped the request cannot connect, and the callback gets 7404.
        assertEquals(7404, login("secret1").error.getCode());
    }

    /**
     * Runs one request with a fresh Result as its callback and blocks until success or failure
     * arrives.
     */
    private Result call(java.util.function.Consumer<Result> request) throws Exception {
        Result result = new Result();
        request.accept(result);
        return result.await();
    }

    private Login login(String password) throws Exception {
        Login login = new Login();
        api.emailLogin(EMAIL, password, login);
        // Login has no ok flag, so the wait ends on either a user value or an error.
        SdkTestSupport.waitFor(() -> login.value != null || login.error != null);
        return login;
    }

    private static class Result implements EmailCallback {
        boolean ok;
        TOPError error;

        @Override
        public void onSuccess() {
            ok = true;
        }

        @Override
        public void onFailed(TOPError e) {
            error = e;
        }

        Result await() throws Exception {
            SdkTestSupport.waitFor(() -> ok || error != null);
            return this;
        }
    }

    private static class Login implements EmailLoginCallback {
        TOPEmailUserInfo value;
        TOPError error;

        @Override
        public void onSuccess(TOPEmailUserInfo data) {
            value = data;
        }

        @Override
        public void onFailed(TOPError e) {
            error = e;
        }
    }
}
