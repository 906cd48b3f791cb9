package com.dradatro.topsdk.billing.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStoreStandIn;
import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.api.bean.TOPLoginParameter;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.net.TOPNetApi;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.billing.bean.TOPPayConfirmData;
import com.dradatro.topsdk.billing.listener.TOPPayConfirmCallback;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPOrderData;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;
import com.dradatro.topsdk.core.net.TOPCommonNetApi;
import com.example.backend.StubBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TOPPaymentNetApiTest {

    private StubBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend();
        SdkTestSupport.initSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        PlayStoreStandIn.reset();
    }

    @Test
    public void acknowledgeReachesTheServerWithTheOrderSecret() throws Exception {
        TOPLoginParameter parameter = new TOPLoginParameter("GUEST", "GUEST", TOPAuthTypeEnum.ACCESS_TOKEN);
        parameter.setAccessToken("guest-pay");
        SdkTestSupport.Result<TOPUserInfo> login = new SdkTestSupport.Result<>();
        TOPNetApi.getInstance().login(parameter, login);
        TOPSPUtils.saveUserInfoToSP(SdkTestSupport.app(), login.await().value);

        SdkTestSupport.Result<TOPOrderData> order = new SdkTestSupport.Result<>();
        TOPCommonNetApi.getInstance().buyProduct(new TOPPayParameters("coins_100", "100 coins", "x"), null, order);
        TOPOrderData data = order.await().value;
        Purchase purchase = PlayStoreStandIn.addUnconsumedPurchase("coins_100", data.getId(), null);
        PlayStoreStandIn.reset();

        Confirm wrong = acknowledge("0123456789abcdef0123456789abcdef", data.getId(), purchase);
        assertEquals(6001, wrong.error.getCode());
        assertFalse(server.isOrderPaid(data.getId()));

        Confirm ok = acknowledge(data.getPaySecret(), data.getId(), purchase);
        assertNull(ok.error);
        assertTrue(ok.value.getData().getSuccess());
        assertTrue(server.isOrderPaid(data.getId()));
    }

    private Confirm acknowledge(String secret, String orderId, Purchase purchase) throws Exception {
        Confirm confirm = new Confirm();
        TOPPaymentNetApi.getInstance().serverAcknowledge(secret, orderId, "coins_100", purchase, confirm);
        SdkTestSupport.waitFor(() -> confirm.value != null || confirm.error != null);
        return confirm;
    }

    private static class Confirm implements TOPPayConfirmCallback {
        TOPPayConfirmData value;
        TOPError error;

        @Override
        public void onSuccess(Purchase purchase, TOPPayConfirmData data) {
            value = data;
        }

        @Override
        public void onFailed(TOPError e) {
            error = e;
        }
    }
}
