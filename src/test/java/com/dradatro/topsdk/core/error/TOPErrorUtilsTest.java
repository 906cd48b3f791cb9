/*
 * Checks how TOPErrorUtils turns server replies and failed network requests into TOPError values.
 * A reply keeps its own code and message; an empty message is replaced by the one getTopError
 * gives for that code, and an unlisted code reads "Unknown error, code 123". Failed requests are
 * sent through AndroidNetworking to a backend, both while it runs and after it stops.
 */
package com.dradatro.topsdk.core.error;

import static org.junit.Assert.assertEquals;

import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.bean.TOPError;
import com.example.backend.StubBackendServer;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.ParsedRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TOPErrorUtilsTest {

    @Test
    public void serverRepliesKeepTheirCodeAndMessageAndUnknownCodesAreNamed() {
        TOPBaseResults results = new TOPBaseResults();
        results.code = 4004;
        results.msg = "wrong password";
        TOPError error = TOPErrorUtils.getTopError(results);
        assertEquals(4004, error.getCode());
        assertEquals("wrong password", error.getMessage());
        results.code = 4011;
        results.msg = "";
        assertEquals(TOPErrorUtils.getTopError(4011).getMessage(), TOPErrorUtils.getTopError(results).getMessage());
        assertEquals("Unknown error, code 123", TOPErrorUtils.getTopError(123).getMessage());
    }

    @Test
    public void failedRequestsGiveTheServerCodeOrANetworkError() throws Exception {
        StubBackendServer server = SdkTestSupport.startBackend();
        try {
            // A path the backend does not serve keeps its HTTP status 404, while the agreement
            // path yields 7404.
            assertEquals(404, request("https://api.example/no/such/path").getCode());
            assertEquals(7404, request("https://api.example/agreement/none").getCode());
        } finally {
            server.stop();
        }
        // With the server stopped the request cannot complete, and the error also maps to 7404.
        assertEquals(7404, request("https://api.example/auth/v2/login").getCode());
    }

    private static TOPError request(String url) throws Exception {
        final TOPError[] result = new TOPError[1];
        AndroidNetworking.post(url).build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                // A reply that succeeds is recorded as code 0, so the wait below still ends and
                // the code check fails.
                result[0] = new TOPError(0, "answered");
            }

            @Override
            public void onError(ANError error) {
                result[0] = TOPErrorUtils.getTopError(error);
            }
        });
        SdkTestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }
}
