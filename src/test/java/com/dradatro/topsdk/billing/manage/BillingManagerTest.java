/*
 * Drives in-app payment and the product query end to end through TOPSdkManager, with
 * PlayStoreStandIn as the store and a StubBackendServer as the server, under Robolectric. Each
 * test first starts a fresh backend and re-inits the SDK. It clears stored user data and resets
 * the store to hold one product, coins_100 at 990000 micros USD. It then reconnects billing so
 * BillingManager works against that store. The tests log in as a guest, queue a store outcome,
 * call pay or querySkuDetailsOut through helpers that block on a Result, and check error codes,
 * the local pay row, server order state, leftover unconsumed purchases and analytics log lines.
 */
package com.dradatro.topsdk.billing.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.dradatro.topsdk.SdkTestSupport;
import com.dradatro.topsdk.SdkTestSupport.Result;
import com.dradatro.topsdk.api.R;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.bean.TOPOrderData;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.net.TOPCommonNetApi;
import com.dradatro.topsdk.core.plugin.TOPPayPluginFactory;
import com.dradatro.topsdk.core.room.TOPPayDBManager;
import com.dradatro.topsdk.core.room.TOPPayEntity;
import com.dradatro.topsdk.sdk.TOPSdkManager;
import com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity;
import com.example.backend.StubBackendServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Payment through TOPSdkManager.pay and the product query, against the Play Billing and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * The product id matches the single product setUp adds to the store; any other id is unknown
     * there, as the 7005 case in payFailures shows.
     */
    private static final TOPPayParameters COINS = new TOPPayParameters("coins_100", "100 coins", "x");

    private StubBackendServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // tearDown stops this server, so every test talks to a fresh backend.
        server = SdkTestSupport.startBackend();
        SdkTestSupport.initSdk();
        // No login session carries over from an earlier test, which is why pay answers 7200 until
        // a test calls guestLogin.
        TOPSPUtils.clearSpUserData(SdkTestSupport.app());
        PlayStoreStandIn.reset();
        // 990000 micros is 990000 / 1,000,000 = 0.99 USD, the price later read back from the pay
        // row and the analytics line.
        PlayStoreStandIn.addProduct("coins_100", "100 coins", 990000, "USD");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Done last so the billing connection is rebuilt against the store just reset.
        reconnectBilling();
    }

    @After
    public void tearDown() {
        server.stop();
        PlayStoreStandIn.reset();
    }

    /** A new billing connection, as at the next app start: the plugin's init builds the manager again. */
    private static void reconnectBilling() {
        // No manager exists the first time, hence the null check before destroying the old
        // connection.
        if (BillingManager.getManager() != null) {
            BillingManager.getManager().destroy();
        }
        // Initialising the GOOGLE_IAP plugin builds the manager; idling the looper lets the
        // connection setup run before the caller continues.
        TOPPayPluginFactory.getInstance().getPayPlugin("GOOGLE_IAP").initPlugin(SdkTestSupport.app());
        SdkTestSupport.idle();
    }

    /**
     * Returns only once the Result holds a value or an error; callers read whichever one the flow
     * delivered.
     */
    private Result<TOPPaymentData> pay(TOPPayParameters parameters) throws Exception {
        Result<TOPPaymentData> result = new Result<>();
        TOPSdkManager.getInstance().pay(host, parameters, null, result);
        return result.await();
    }

    private Result<String> query(String... ids) throws Exception {
        Result<String> result = new Result<>();
        TOPSdkManager.getInstance().querySkuDetailsOut(host, Arrays.asList(ids), result);
        return result.await();
    }

    /**
     * row.value is read right after the call with no await, so a null here counts as "no row" only
     * because getPayEntity answers before returning.
     */
    private static TOPPayEntity row(String orderId) {
        Result<TOPPayEntity> row = new Result<>();
        TOPPayDBManager.getPayEntity(orderId, row);
        return row.value;
    }

    /**
     * Creates a server order for COINS outside any pay flow; its id and pay secret are used to
     * build unconsumed purchases the server can match.
     */
    private static TOPOrderData order() throws Exception {
        Result<TOPOrderData> order = new Result<>();
        TOPCommonNetApi.getInstance().buyProduct(COINS, null, order);
        return order.await().value;
    }

    @Test
    public void paySuccessAcknowledgesConsumesAndRemovesTheRow() throws Exception {
        SdkTestSupport.guestLogin(host);
        PlayStoreStandIn.approveNextPurchase();
        // The row is captured inside the success callback because the flow deletes it afterwards;
        // this shows the row still exists when success is reported.
        final TOPPayEntity[] rowAtCallback = new TOPPayEntity[1];
        Result<TOPPaymentData> paid = new Result<TOPPaymentData>() {
            @Override
            public void onSuccess(TOPPaymentData data) {
                super.onSuccess(data);
                rowAtCallback[0] = row(data.getOrderId());
            }
        };
        TOPSdkManager.getInstance().pay(host, COINS, null, paid);
        TOPPaymentData data = paid.await().value;
        assertEquals("coins_100", data.getProductId());
        // The store issues order ids with the GPA. prefix, and that id comes back as the channel
        // order id.
        assertTrue(data.getChannelOrderId(), data.getChannelOrderId().startsWith("GPA."));
        TOPPayEntity row = rowAtCallback[0];
        assertEquals(data.getOrderId(), row.orderId);
        assertEquals(data.getChannelOrderId(), row.channelOrderId);
        assertEquals("USD", row.currency);
        // The stored price is 990000 micros divided by 1,000,000, that is 0.99.
        assertEquals(0.99, row.price, 1e-9);
        // The acknowledge carries the pay secret the flow was given: the server marks the order paid.
        SdkTestSupport.waitFor(() -> server.isOrderPaid(data.getOrderId())
                && PlayStoreStandIn.getUnconsumedPurchases().isEmpty() && row(data.getOrderId()) == null);
        // The paid order's analytics carry the pay row's price and currency.
        String purchase = "purchase {currency=USD, items=[{item_id=coins_100, quantity=1}], order_id=" + data.getOrderId()
                + ", transaction_id=" + data.getChannelOrderId() + ", value=0.99}";
        // The line is polled for because it may appear after the callback, and it is matched by
        // prefix because each analytics line ends with a user id suffix.
        SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(purchase)));
    }

    @Test
    public void payFailures() throws Exception {
        // Without a login pay answers 7200; after guestLogin the checks below reach parameter and
        // store validation.
        assertEquals(7200, pay(COINS).error.getCode());
        SdkTestSupport.guestLogin(host);
        assertEquals(7001, pay(null).error.getCode());
        assertEquals(7005, pay(new TOPPayParameters("unknown", "?", "")).error.getCode());
        // No outcome is queued on the store, so the purchase is not approved and pay answers 7009.
        assertEquals(7009, pay(COINS).error.getCode());
        // A pending purchase answers 7019.
        PlayStoreStandIn.approveNextPurchasePending();
        assertEquals(7019, pay(COINS).error.getCode());

        Result<TOPPaymentData> first = new Result<>();
        Result<TOPPaymentData> second = new Result<>();
        Result<TOPPaymentData> third = new Result<>();
        // The second and third calls are checked without await: both are refused at once with 7019
        // while the first is still in flight. The third refusal shows the refused second call did
        // not clear the first call's busy state. The first then ends with 7009 because no approval
        // was queued.
        TOPSdkManager.getInstance().pay(host, COINS, null, first);
        TOPSdkManager.getInstance().pay(host, COINS, null, second);
        TOPSdkManager.getInstance().pay(host, COINS, null, third);   // the refused second call keeps no flag
        assertEquals(7019, second.error.getCode());
        assertEquals(7019, third.error.getCode());
        assertEquals(7009, first.await().error.getCode());
    }

    @Test
    public void payRefusedByInitAndSettings() throws Exception {
        Result<Boolean> init = new Result<>();
        // An empty key leaves the SDK uninitialised. With no login in this test, pay answers 7211
        // rather than 7200, so the init check comes first.
        TOPSdkManager.getInstance().init(SdkTestSupport.app(), "", init);
        init.await();
        assertEquals(7211, pay(COINS).error.getCode());
        SdkTestSupport.initSdk();
        SdkTestSupport.guestLogin(host);
        // An empty payment channel list answers 7002.
        SdkTestSupport.channelConfig("payment", new JSONArray());
        assertEquals(7002, pay(COINS).error.getCode());
        // CATAPPULT_IAP has no plugin in the build, so it is refused before its no-order path.
        SdkTestSupport.channelConfig("payment", new JSONArray().put("CATAPPULT_IAP"));
        assertEquals(7003, pay(COINS).error.getCode());
        // The product query is refused with the same code as pay.
        assertEquals(7003, query("coins_100").error.getCode());
    }

    @Test
    public void guestBarredFromPayingIsOfferedTheAccountCenter() throws Exception {
        // With guests barred, pay answers 6003 and shows a hint dialog instead of starting a
        // purchase.
        server.setGuestPayBlocked(true);
        SdkTestSupport.guestLogin(host);
        assertEquals(6003, pay(COINS).error.getCode());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(host.getString(R.string.top_pay_hint),
                ((TextView) hint.findViewById(R.id.top_hint_message)).getText().toString());
        // The positive button sends the player on to TOPAccountCenterActivity.
        hint.findViewById(R.id.top_hint_positive).performClick();
        assertEquals(TOPAccountCenterActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchasesLeftUnconsumedAreFinishedWithoutCallback() throws Exception {
        SdkTestSupport.guestLogin(host);
        // One purchase carries its order id and secret. The bare one carries neither and can be
        // matched only through the local row whose channelOrderId is set to the bare purchase's
        // order id.
        TOPOrderData withIds = order();
        TOPOrderData withoutIds = order();
        PlayStoreStandIn.addUnconsumedPurchase("coins_100", withIds.getId(), withIds.getPaySecret());
        Purchase bare = PlayStoreStandIn.addUnconsumedPurchase("coins_100", null, null);
        TOPPayDBManager.insert(withoutIds.getId(), withoutIds.getPaySecret(), "coins_100", "inapp", "USD", 0.99);
        TOPPayEntity entity = row(withoutIds.getId());
        entity.channelOrderId = bare.getOrderId();
        TOPPayDBManager.update(entity);

        // The reconnect, as at the next app start, must finish both leftovers: both orders paid,
        // nothing unconsumed, and the local row deleted.
        reconnectBilling();
        SdkTestSupport.waitFor(() -> server.isOrderPaid(withIds.getId()) && server.isOrderPaid(withoutIds.getId())
                && PlayStoreStandIn.getUnconsumedPurchases().isEmpty() && row(withoutIds.getId()) == null);

        // A pay for a product still owned finishes the old purchase instead of failing.
        TOPOrderData owned = order();
        PlayStoreStandIn.addUnconsumedPurchase("coins_100", owned.getId(), owned.getPaySecret());
        Result<TOPPaymentData> pay = new Result<>();
        // The old purchase is finished, but this pay's callback never fires, as
        // assertFalse(pay.done()) checks after idling.
        TOPSdkManager.getInstance().pay(host, COINS, null, pay);
        SdkTestSupport.waitFor(() -> server.isOrderPaid(owned.getId()) && PlayStoreStandIn.getUnconsumedPurchases().isEmpty());
        SdkTestSupport.idle();
        assertFalse(pay.done());

        // A purchase the server refuses (its secret names no order) stays unconsumed and its order unpaid.
        TOPSdkManager.getInstance().setDebugEnabled(true);
        TOPOrderData refused = order();
        PlayStoreStandIn.addUnconsumedPurchase("coins_100", refused.getId(), "0123456789abcdef0123456789abcdef");
        reconnectBilling();
        SdkTestSupport.waitFor(() -> ShadowLog.getLogsForTag("TOPSdk").stream()
                .anyMatch(log -> log.msg.equals("pay confirmation failed Order not found")));
        assertFalse(server.isOrderPaid(refused.getId()));
        // The refused purchase is the only one left unconsumed.
        assertEquals(1, PlayStoreStandIn.getUnconsumedPurchases().size());
    }

    @Test
    public void everyDisconnectIsRetriedAfterASuccessfulSetup() throws Exception {
        // Debug logging makes each retry visible as a "Retry ServiceConnection" line.
        TOPSdkManager.getInstance().setDebugEnabled(true);
        for (int i = 1; i <= 4; i++) {
            // setUp already connected once. Each pass then adds exactly one retry line, so the
            // fourth disconnect is still retried.
            BillingManager.getManager().onBillingServiceDisconnected();   // as Play reports a lost service
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i, ShadowLog.getLogsForTag("TOPSdk").stream().filter(log -> log.msg.equals("Retry ServiceConnection")).count());
        }
    }

    @Test
    public void querySkuDetailsOut() throws Exception {
        // Before login the query answers 7200, like pay.
        assertEquals(7200, query("coins_100").error.getCode());
        SdkTestSupport.guestLogin(host);
        // The unknown id is left out of the reply, so two ids give one entry.
        JSONArray details = new JSONArray(query("coins_100", "unknown").value);
        assertEquals(1, details.length());
        assertEquals("coins_100", details.getJSONObject(0).getString("productId"));
        assertEquals(990000, details.getJSONObject(0).getJSONObject("oneTimePurchaseOfferDetails").getLong("priceAmountMicros"));
        Result<String> empty = new Result<>();
        TOPSdkManager.getInstance().querySkuDetailsOut(host, Collections.<String>emptyList(), empty);
        // An empty id list answers 70010; a list of only unknown ids answers 70050.
        assertEquals(70010, empty.await().error.getCode());
        assertEquals(70050, query("unknown").error.getCode());
    }
}
