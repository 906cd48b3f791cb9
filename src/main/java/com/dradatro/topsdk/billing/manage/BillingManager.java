/*
 * Drives Google Play in-app purchases for one-time products: it keeps one billing connection, runs
 * a purchase for a single product, and carries each bought item through server confirmation and
 * consumption. A pay call stores the order and product, queries the product details, writes a
 * local record keyed by order id, and launches the billing flow with the order id and pay secret
 * attached as account and profile ids. Purchases come back through onPurchasesUpdated, or through
 * queryCachePurchases after each successful setup. processPurchases matches each purchase to its
 * local record, has the payment server confirm it, then consumes it and deletes the record.
 * Results reach the registered callback on the UI thread of the last activity passed in, and steps
 * along the way are reported through saveLog.
 */
package com.dradatro.topsdk.billing.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.dradatro.topsdk.billing.bean.TOPPayConfirmData;
import com.dradatro.topsdk.billing.listener.TOPPayConfirmCallback;
import com.dradatro.topsdk.billing.net.TOPPaymentNetApi;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPOrderInfo;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.room.TOPPayDBManager;
import com.dradatro.topsdk.core.room.TOPPayEntity;
import com.dradatro.topsdk.core.util.TFormatUtils;
import com.dradatro.topsdk.core.util.TOPAnalyticEventUtils;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the purchase listener and the connection listener, so every purchase update and
 * every setup or disconnect of the one BillingClient arrives in this instance. One instance is
 * held in a static field. The order, parameters and activity fields describe only the most recent
 * pay call, and all asynchronous callbacks that follow share them.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Set by initBillingManager and cleared by destroy; getManager returns null before the first
     * init and after destroy.
     */
    private static BillingManager manager;
    /**
     * First reconnect delay, one second; each scheduled retry multiplies the current delay by
     * five.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    /**
     * Number of reconnect attempts allowed before a successful setup resets the counter.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Delay for the next scheduled reconnect; starting from 1000 ms, the retries wait 1000, 5000
     * and 25000 ms.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    /**
     * Bound to the main looper, so reconnect attempts run on the main thread; destroy removes its
     * pending posts.
     */
    private Handler handler;

    private BillingClient billingClient;
    /**
     * Counts reconnect attempts that have actually run, not those merely scheduled.
     */
    private int retryCount;
    private Context context;
    /**
     * orderInfo and parameters come from the latest pay call. onPurchasesUpdated reads them to tag
     * failures, so a later pay call replaces the order those failures are reported for.
     */
    private TOPPayParameters parameters;
    private TOPOrderInfo orderInfo;
    /**
     * Held weakly so the manager does not keep an activity alive; getActivity treats a cleared or
     * finishing activity as absent, and callbacks are then skipped.
     */
    private WeakReference<Activity> mWeakAct;

    /**
     * Receives the outcome of purchases started by pay; while null, results are only logged.
     */
    private TOPCallback<TOPPaymentData> paymentCallback;

    /**
     * Builds the client with pending purchases enabled for one-time products, which is why
     * processPurchases must handle the PENDING state, and starts connecting at once; the outcome
     * arrives in onBillingSetupFinished.
     */
    public BillingManager(Context context) {
        handler = new Handler(Looper.getMainLooper());
        TOPLog.d("Creating Billing client.");
        this.context = context;
        retryCount = 0;
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build();

        billingClient.startConnection(this);
    }

    /**
     * Replaces any earlier callback, so only one receiver gets payment results at a time.
     */
    public void registerPaymentCallback(TOPCallback<TOPPaymentData> callback) {
        paymentCallback = callback;
    }

    public void unregisterPaymentCallback() {
        paymentCallback = null;
    }

    /**
     * Creates the singleton on the first call only; later calls keep the first context and do
     * nothing. The check is repeated inside the lock so that two threads racing past the first
     * check still build a single instance.
     */
    public static void initBillingManager(Context context) {
        if (manager == null) {
            synchronized (BillingManager.class) {
                if (manager == null) {
                    manager = new BillingManager(context);
                }
            }
        }
    }

    public static BillingManager getManager() {
        return manager;
    }

    /**
     * Called by the client when startConnection completes; a failed setup takes the same retry
     * path as a disconnect.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            TOPLog.d("Setup finished success");
            saveLog("serviceConnection", "initPay", "", "", true, null, "");
            // A working connection starts the retries afresh for the next disconnect.
            retryCount = 0;
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            // Owned purchases left unconsumed from earlier sessions are picked up here, with no
            // caller callback.
            queryCachePurchases();
        } else {
            TOPLog.d("Setup finished failed");
            saveLog("serviceConnection", "initPay", "", "", false, null, "code:" + billingResult.getResponseCode());
            retryBillingServiceConnection();
        }
    }

    /**
     * Called when an established connection drops; the drop is logged as a failed connection and a
     * reconnect is scheduled.
     */
    @Override
    public void onBillingServiceDisconnected() {
        TOPLog.d("onServiceDisconnected");
        saveLog("serviceConnection", "initPay", "", "", false, null, "");
        retryBillingServiceConnection();
    }

    /**
     * Retries the billing service connection with a growing delay, at most MAX_RETRY_COUNT times
     * between two successful setups.
     */
    private void retryBillingServiceConnection() {
        // Once retryCount reaches MAX_RETRY_COUNT, no further attempt is scheduled and the count
        // and delay stay at their last values.
        if (retryCount < MAX_RETRY_COUNT) {
            // The delayed task counts the attempt when it runs and calls startConnection with this
            // instance, so its result comes back to onBillingSetupFinished and may schedule the
            // next retry.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TOPLog.d("Retry ServiceConnection");
                    retryCount += 1;
                    saveLog("serviceConnection", "initPay", "", "", false, null, "Try retrying count =" + (retryCount + 1));
                    billingClient.startConnection(BillingManager.this);
                }
            }, reconnectMilliseconds);
            // The delay grows when a retry is scheduled, before it runs. The first failure waits
            // 1000 ms and leaves 5000 for the next, then 25000. After that, 125000 is stored but
            // never used, because the third run brings retryCount to 3.
            reconnectMilliseconds *= 5;
        }
    }

    /**
     * Check purchase for products.
     *
     */
    public void queryCachePurchases() {
        // Asks the client for in-app purchases the account currently owns, including ones not yet
        // consumed. They are processed with isCallBack false, so they are confirmed and consumed
        // without reporting to paymentCallback; a failed query is only logged.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    saveLog("queryNotValidated", "queryPay", "", "", true, null, "cache count = " + list.size() + " Purchase list " + new Gson().toJson(list));
                    // An empty list means nothing is left to finish, and only the count is logged.
                    if (!list.isEmpty()) {
                        processPurchases(false, list);
                    }
                } else {
                    saveLog("queryNotValidated", "queryPay", "", "", false, new TOPError(billingResult.getResponseCode(), billingResult.getDebugMessage()), "");
                }
            }
        });
    }

    /**
     * Query the product detail
     *
     */
    private void queryProductDetailsAsync(final String orderId, final List<String> skuArrayList, final String skuType) {
        // Builds one INAPP product entry per id; pay always passes a single id. The skuType
        // argument goes only to the local record and logs, while the query itself is fixed to
        // INAPP.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String item : skuArrayList) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item).setProductType(BillingClient.ProductType.INAPP).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // The list is read before the response code is checked; on success, a non-empty
                // list continues straight into the purchase flow.
                List<ProductDetails> skuDetailsList = queryProductDetailsResult.getProductDetailsList();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (!skuDetailsList.isEmpty()) {
                        saveLog("querySkuDetails", "searchProductResult", orderId, getProductIds(skuDetailsList), true, null, "productDetails size = " + skuDetailsList.size() + " ProductDetails list " + new Gson().toJson(skuDetailsList));
                        initiatePurchaseFlow(orderId, skuDetailsList, skuType);
                    } else {
                        TOPLog.d("No product found !");
                        // An OK response with no details means none of the requested ids returned
                        // any. The failure is reported with the first requested id, or an empty
                        // one if none were asked for.
                        callbackFailed("querySkuDetails", TOPErrorUtils.getTopError(7005), orderId, !skuArrayList.isEmpty() ? skuArrayList.get(0) : "", "");
                    }
                } else {
                    TOPLog.d("sku query failed for type: " + skuType + ". Error code: " + billingResult.getResponseCode());
                    // Other response codes go through logErrorType, which reports the mapped error
                    // and also deletes any local record for this order id.
                    logErrorType("querySkuDetails", orderId, !skuArrayList.isEmpty() ? skuArrayList.get(0) : "", billingResult);
                }
            }
        });
    }


    /**
     * Launching the flow for payment.
     *
     * @param skuDetails sku detail.
     * @param skuType    sku type.
     */
    private void initiatePurchaseFlow(String orderId, List<ProductDetails> skuDetails, String skuType) {
        // The local record is written before launching, so a purchase can later be matched to its
        // order and its price and currency are on hand for analytics in callbackSuccess. A failed
        // insert is logged but does not stop the purchase.
        TOPLog.d("Launching in-app purchase flow.");
        String productIds = getProductIds(skuDetails);
        String productCurrency = getCurrencyCode(skuDetails);
        double productPrice = getPriceAmount(skuDetails);
        try {
            TOPPayDBManager.insert(orderId, getPaySecretByOrderInfo(), productIds, skuType, productCurrency, productPrice);
        } catch (Exception e) {
            e.printStackTrace();
            saveLog("pay", "dbError", orderId, productIds, false, new TOPError(7300, e.getMessage()), "insert");
        }
        List<BillingFlowParams.ProductDetailsParams> skuDetailsParams = new ArrayList<>();
        for (ProductDetails productDetails : skuDetails) {
            skuDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(skuDetailsParams)
                .setObfuscatedAccountId(orderId)
                .setObfuscatedProfileId(getPaySecretByOrderInfo())
                .build();
        // With no live activity the flow cannot be launched, and the caller gets error 7017.
        if (getActivity() != null) {
            BillingResult billingResult = billingClient.launchBillingFlow(getActivity(), billingFlowParams);
            // OK here only means the purchase screen was shown; the purchase result arrives later
            // in onPurchasesUpdated.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                saveLog("launchBillingFlow", "launch", orderId, productIds, true, null, new Gson().toJson(skuDetails));
            } else {
                logErrorType("launchBillingFlow", orderId, productIds, billingResult);
            }
        } else {
            callbackFailed("launchBillingFlow", TOPErrorUtils.getTopError(7017), orderId, productIds, new Gson().toJson(skuDetails));
        }
    }


    /**
     * Entry point for buying one product. The order, parameters and activity are stored first,
     * because later asynchronous steps read them from the fields and not from arguments. The order
     * id is taken from orderInfo. The roleInfo argument is not used here.
     */
    public void pay(final Activity activity, final TOPOrderInfo orderInfo, final TOPPayParameters parameters, TOPRoleInfo roleInfo) {
        this.orderInfo = orderInfo;
        this.parameters = parameters;
        this.mWeakAct = new WeakReference<>(activity);
        final List<String> skuList = new ArrayList<>();
        skuList.add(parameters.getProductId());

        final String skuType = BillingClient.ProductType.INAPP;
        queryProductDetailsAsync(getOrderIdByOrderInfo(), skuList, skuType);
    }

    /**
     * Looks up product details for a list of ids and hands them to the listener as one JSON
     * string, apart from any purchase. It also replaces the stored activity, which changes where
     * later payment callbacks are delivered. A null id list sends a query with no products.
     */
    public void queryProductDetailsOut(final Activity activity, final List<String> productIds, final TOPCallback<String> oneTimePurchaseOfferDetailsListener) {
        this.mWeakAct = new WeakReference<>(activity);

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        if (productIds != null) {
            for (String item : productIds) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item).setProductType(BillingClient.ProductType.INAPP).build());
            }
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Here the list is also checked for null; an empty or missing list gives error
                    // 70050, with the requested ids as JSON in the log.
                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        String jsonProductDetailsList = new Gson().toJson(productDetailsList);
                        callbackQuerySuccess(jsonProductDetailsList, oneTimePurchaseOfferDetailsListener);
                    } else {
                        TOPLog.d("No product found !");
                        callbackQueryFailed(TOPErrorUtils.getTopError(70050), new Gson().toJson(productIds), oneTimePurchaseOfferDetailsListener);
                    }
                } else {
                    TOPLog.d("sku query failed for type: " + BillingClient.ProductType.INAPP + ". Error code: " + billingResult.getResponseCode());
                    // Unlike the purchase path, the raw response code goes straight to getTopError
                    // instead of through logErrorType, so no local record is touched.
                    callbackQueryFailed(TOPErrorUtils.getTopError(billingResult.getResponseCode()), new Gson().toJson(productIds), oneTimePurchaseOfferDetailsListener);
                }
            }
        });
    }


    /**
     * Receives the result of each launched billing flow. Failures are tagged with the order and
     * product from the latest pay call, since a failed result comes without purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        TOPLog.d("onPurchasesUpdate() responseCode: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // acknowledge purchases
            if (purchases != null && !purchases.isEmpty()) {
                processPurchases(true, purchases);
            } else {
                // An OK result with no purchases is treated as a failed payment, error 7018.
                callbackFailed("payResult", TOPErrorUtils.getTopError(7018), getOrderIdByOrderInfo(), getProductIdByParameters(), "");
            }
        }  else {
            logErrorType("payResult", getOrderIdByOrderInfo(), getProductIdByParameters(), billingResult);
        }
    }

    /**
     * Handles each purchase on its own. isCallBack is true for a fresh purchase from
     * onPurchasesUpdated and false for owned purchases found by queryCachePurchases. Only the
     * first kind reports to paymentCallback, but purchased items of both kinds are confirmed with
     * the server and consumed.
     */
    private void processPurchases(boolean isCallBack, List<Purchase> purchaseList) {
        for (final Purchase purchase : purchaseList) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The caller hears of success as soon as Play reports it, before server
                // confirmation and consumption, which run afterwards with no further callbacks.
                if (isCallBack) {
                    callbackSuccess(purchase);
                }
                final String orderId = getOrderIdByDeveloperPayload(purchase);
                final String productId = getProductIdsByPurchase(purchase);
                // With no order id in the account identifiers, the record is looked up by the Play
                // order id, which callbackSuccess writes onto a record it finds by order id.
                if (TextUtils.isEmpty(orderId)) {
                    saveLog("guess", "guessOrder", orderId, productId, true, null, purchase.getOriginalJson());
                    TOPPayDBManager.getPayEntityByChannelOrderId(purchase.getOrderId(), new TOPCallback<TOPPayEntity>() {
                        @Override
                        public void onSuccess(TOPPayEntity topPayEntity) {
                            serverAcknowledge(purchase, topPayEntity);
                        }

                        @Override
                        public void onFailed(TOPError error) {
                            TOPLog.e("Query TOPPayDatabase Error");
                            saveLog("guessDBQueryProduct", "dbError", orderId, productId, false, error, purchase.getOriginalJson());
                        }
                    });
                } else {
                    // The usual path: the record written in initiatePurchaseFlow is found by the
                    // order id carried in the purchase. serverAcknowledge and consumeAsync both
                    // accept a null record.
                    TOPPayDBManager.getPayEntity(orderId, new TOPCallback<TOPPayEntity>() {
                        @Override
                        public void onSuccess(TOPPayEntity topPayEntity) {
                            serverAcknowledge(purchase, topPayEntity);
                        }

                        @Override
                        public void onFailed(TOPError error) {
                            TOPLog.e("Query TOPPayDatabase Error");
                            saveLog("dbQueryProduct", "dbError", orderId, productId, false, error, purchase.getOriginalJson());
                        }
                    });
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending purchases, which the client allows for one-time products, are reported
                // as error 7019; nothing is confirmed or consumed for them in this pass.
                TOPLog.d("Received a purchase of SKU: " + getProductIdsByPurchase(purchase));
                if (isCallBack) {
                    callbackFailed("receipt", new TOPError(7019, "received a purchase of state is " +purchase.getPurchaseState()), getOrderIdByDeveloperPayload(purchase), getProductIdsByPurchase(purchase), purchase.getOriginalJson());
                }
            } else {
                // Any other state is reported as error 7014 and likewise left untouched.
                TOPLog.d("Received a purchase of SKU: " + getProductIdsByPurchase(purchase));
                if (isCallBack) {
                    callbackFailed("receipt", new TOPError(7014, "received a purchase of state is " +purchase.getPurchaseState()), getOrderIdByDeveloperPayload(purchase), getProductIdsByPurchase(purchase), purchase.getOriginalJson());
                }
            }
        }
    }

    /**
     * Sends the purchase to the payment server for confirmation. Order id and secret come from the
     * purchase's account identifiers, falling back to the local record. If both give an empty
     * secret, the pay secret of the current orderInfo is used. Example: identifiers carry order A
     * but no profile id, and the record holds secret S, so the request uses A and S.
     */
    private void serverAcknowledge(final Purchase purchase, final TOPPayEntity topPayEntity) {
        final String orderId = TextUtils.isEmpty(getOrderIdByDeveloperPayload(purchase)) ? getOrderIdByDB(topPayEntity) : getOrderIdByDeveloperPayload(purchase);
        final String orderSecret = TextUtils.isEmpty(getSecretByDeveloperPayload(purchase)) ? getSecretByDB(topPayEntity) : getSecretByDeveloperPayload(purchase);
        String secret = getPaySecretByOrderInfo();
        if (!TextUtils.isEmpty(orderSecret)) {
            secret = orderSecret;
        }

        // Only the first product id is sent, while logs elsewhere use all ids joined with &.
        TOPPaymentNetApi.getInstance().serverAcknowledge(secret, orderId, getProductIdByPurchase(purchase), purchase, new TOPPayConfirmCallback() {
            @Override
            public void onSuccess(Purchase purchase, TOPPayConfirmData result) {
                // The purchase is consumed only when the server reports success; otherwise it
                // stays owned and unconsumed, and the next queryCachePurchases picks it up again.
                if (result.getData() != null && result.getData().getSuccess()) {
                    consumeAsync(purchase, topPayEntity);
                }
            }

            @Override
            public void onFailed(TOPError error) {
                // A failed request is only logged, and the purchase and its record stay for the
                // next cache query to retry.
                saveLog("serverAcknowledge", "finishPay", orderId, getProductIdByPurchase(purchase), false, error, purchase.getOriginalJson());
            }
        });
    }

    /**
     * Consumes the purchase token so the one-time product can be bought again, then removes the
     * local record. Consumption must follow server confirmation: once consumed, the purchase no
     * longer shows up in queryCachePurchases and could not be confirmed on a later pass.
     */
    private void consumeAsync(final Purchase purchase, final TOPPayEntity topPayEntity) {

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The order id is computed only for the log, preferring the purchase's identifiers
                // over the record.
                String orderId = TextUtils.isEmpty(getOrderIdByDeveloperPayload(purchase)) ? getOrderIdByDB(topPayEntity) : getOrderIdByDeveloperPayload(purchase);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    try {
                        // The record is deleted only after a successful consume; a failed consume
                        // keeps it, so the order can still be matched when the purchase is seen
                        // again.
                        if (topPayEntity != null) {
                            TOPPayDBManager.delete(topPayEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveLog("consume", "dbError", orderId, getProductIdsByPurchase(purchase), false, new TOPError(7300, e.getMessage()), "getPayEntity");
                    }
                    TOPLog.d("onConsumeResponse, Purchase Token: " + purchaseToken);
                    saveLog("consume", "finishPay", orderId, getProductIdsByPurchase(purchase), true, null, purchase.getOriginalJson());
                } else {
                    TOPLog.d("onConsumeResponse: " + billingResult.getResponseCode() + "-->" + billingResult.getDebugMessage());
                    saveLog("consume", "finishPay", orderId, getProductIdsByPurchase(purchase), false, new TOPError(billingResult.getResponseCode(), ("onConsumeResponse: " + billingResult.getDebugMessage())), purchase.getOriginalJson());
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * To handle result code.
     */
    private void logErrorType(String tag, String orderId, String productId, BillingResult billingResult) {
        // Maps a failed BillingResult to an SDK error, reports it through callbackFailed and then
        // deletes the local record for the order. The raw code and debug message go into the log
        // text.
        String debugMessage = "code:" + billingResult.getResponseCode() + "msg:" + billingResult.getDebugMessage();
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                TOPLog.d("Billing feature is not supported on your device");
                callbackFailed(tag, TOPErrorUtils.getTopError(7007), orderId, productId, debugMessage);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                TOPLog.d("Service disconnected");
                callbackFailed(tag, TOPErrorUtils.getTopError(7008), orderId, productId, debugMessage);
                break;
            // An already owned item is not reported as a failure. Owned purchases are queried
            // again instead, so the leftover purchase is confirmed and consumed with no caller
            // callback.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                TOPLog.d("Failure to purchase since item is already owned");
                queryCachePurchases();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                TOPLog.d("User has cancelled Purchase!");
                callbackFailed(tag, TOPErrorUtils.getTopError(7009), orderId, productId, debugMessage);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                TOPLog.d("Failure to consume since item is not owned");
                callbackFailed(tag, TOPErrorUtils.getTopError(7016), orderId, productId, debugMessage);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                TOPLog.d("Developer error");
                callbackFailed(tag, TOPErrorUtils.getTopError(7013), orderId, productId, debugMessage);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                TOPLog.d("Service unavailable");
                callbackFailed(tag, TOPErrorUtils.getTopError(7010), orderId, productId, debugMessage);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                TOPLog.d("Billing unavailable. Make sure your Google Play app is setup correctly");
                callbackFailed(tag, TOPErrorUtils.getTopError(7011), orderId, productId, debugMessage);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                TOPLog.d("Product is not available for purchase");
                callbackFailed(tag, TOPErrorUtils.getTopError(7012), orderId, productId, debugMessage);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                TOPLog.d("fatal error during API action");
                callbackFailed(tag, TOPErrorUtils.getTopError(7014), orderId, productId, debugMessage);
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                TOPLog.d("network error");
                callbackFailed(tag, TOPErrorUtils.getTopError(7404), orderId, productId, debugMessage);
                break;
            default:
                TOPLog.d("Billing unavailable. Please check your device");
                callbackFailed(tag, TOPErrorUtils.getTopError(7027), orderId, productId, debugMessage);
                break;
        }
        // The deletion runs after every code, including ITEM_ALREADY_OWNED, but only when an order
        // id is known; a failure to delete is logged with error 7300.
        if (!TextUtils.isEmpty(orderId)) {
            try {
                TOPPayDBManager.deleteFormOrderId(orderId);
            } catch (Exception e) {
                e.printStackTrace();
                saveLog("dbDataDelete", "dbError", orderId, productId, false, new TOPError(7300, e.getMessage()), "deleteFormOrderId");
            }
        }
    }

    /**
     * These three getters return an empty string until a pay call has stored orderInfo or
     * parameters.
     */
    private String getOrderIdByOrderInfo() {
        return orderInfo != null ? orderInfo.getOrderId() : "";
    }

    private String getPaySecretByOrderInfo() {
        return orderInfo != null ? orderInfo.getPaySecret() : "";
    }

    private String getProductIdByParameters() {
        return parameters != null ? parameters.getProductId() : "";
    }


    /**
     * Joins product ids with & in list order, so [a, b] gives a&b; a null or empty list gives an
     * empty string.
     */
    private String getProductIds(List<ProductDetails> skuDetails) {
        StringBuffer stringBuffer = new StringBuffer();
        if (skuDetails != null) {
            for (int i = 0; i < skuDetails.size(); i++) {
                stringBuffer.append(skuDetails.get(i).getProductId());
                if (i < skuDetails.size() - 1) {
                    stringBuffer.append("&");
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Sums the one-time offer prices in micros and converts to currency units. Example: 990000 and
     * 1990000 micros add up to 2980000, which divided by 1000000.0 gives 2.98. Products without a
     * one-time offer add nothing, and an empty list gives 0.0.
     */
    private double getPriceAmount(List<ProductDetails> skuDetails) {
        long priceAmount = 0;
        for (ProductDetails productDetails : skuDetails) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails != null) {
                priceAmount += oneTimePurchaseOfferDetails.getPriceAmountMicros();
            }
        }
        return priceAmount / 1000000.0;
    }

    /**
     * Returns the currency of the last product that has a one-time offer, or null when none has
     * one; currencies are not compared across products.
     */
    private String getCurrencyCode(List<ProductDetails> skuDetails) {
        String currencyCode = null;
        for (ProductDetails productDetails : skuDetails) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails != null) {
                currencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            }
        }
        return currencyCode;
    }

    /**
     * Uses the same & joining as getProductIds but over the purchase's product list; a null
     * purchase gives an empty string.
     */
    private String getProductIdsByPurchase(Purchase purchase) {
        StringBuffer stringBuffer = new StringBuffer();
        if (purchase != null) {
            List<String> products = purchase.getProducts();
            for (int i = 0; i < products.size(); i++) {
                stringBuffer.append(products.get(i));
                if (i < products.size() - 1) {
                    stringBuffer.append("&");
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Returns the first product only, or empty when the purchase lists none; this is the id used
     * in the server confirmation request.
     */
    private String getProductIdByPurchase(Purchase purchase) {
        return purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
    }

    private String getSecretByDeveloperPayload(Purchase purchase) {
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        return identifiers != null ? identifiers.getObfuscatedProfileId() : "";
    }

    private String getOrderIdByDeveloperPayload(Purchase purchase) {
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        return identifiers != null ? identifiers.getObfuscatedAccountId() : "";
    }

    /**
     * These record fallbacks serve purchases whose identifiers are empty; a null record gives an
     * empty string.
     */
    private String getSecretByDB(TOPPayEntity topPayEntity) {
        return topPayEntity != null ? topPayEntity.secret : "";
    }

    private String getOrderIdByDB(TOPPayEntity topPayEntity) {
        return topPayEntity != null ? topPayEntity.orderId : "";
    }

    /**
     * Upon payment success, send the success status to callback and write local database.
     *
     * @param purchase purchase obj.
     */
    private void callbackSuccess(final Purchase purchase) {
        // Runs two steps, each in its own try so a failure in one does not skip the other. The
        // local record gets the Play order id and analytics go out with the stored price and
        // currency, then the caller is told on the UI thread.
        final String productId = getProductIdsByPurchase(purchase);
        final String orderId = getOrderIdByDeveloperPayload(purchase);
        try {
            saveLog("paySuccess", "payResult", orderId, productId, true, null, purchase.getOriginalJson());
            TOPPayDBManager.getPayEntity(orderId, new TOPCallback<TOPPayEntity>() {
                @Override
                public void onSuccess(TOPPayEntity topPayEntity) {
                    if (topPayEntity != null) {
                        try {
                            topPayEntity.setChannelOrderId(purchase.getOrderId());
                            TOPPayDBManager.update(topPayEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // TFormatUtils rounds the price to two decimals before two analytics
                        // events are sent; both are skipped when no record is found.
                        TOPAnalyticEventUtils.finishPayEvent(productId, String.valueOf(TFormatUtils.formatTo2(topPayEntity.price)), topPayEntity.currency);
                        TOPAnalyticEventUtils.finishPayEvent(TFormatUtils.formatTo2(topPayEntity.price), topPayEntity.currency, 1, topPayEntity.productId, topPayEntity.orderId, purchase.getOrderId());
                    }
                }

                @Override
                public void onFailed(TOPError error) {
                    TOPLog.e("Query TOPPayDatabase Error");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // No callback is made when none is registered or the activity is gone or finishing;
            // the success is still logged above.
            if (paymentCallback != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paymentCallback.onSuccess(new TOPPaymentData(productId, orderId, purchase.getOrderId()));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upon payment failed, send the failed status to callback.
     *
     * @param topError failed cause.
     */
    private void callbackFailed(String tag, final TOPError topError, String orderId, String productId, String productDetails) {
        // The failure is logged first in every case; delivery to paymentCallback follows the same
        // activity rule as callbackSuccess.
        saveLog(tag, "payResult", orderId, productId, false, topError, productDetails);
        try {
            if (paymentCallback != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paymentCallback.onFailed(topError);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call back the success status to main thread.
     *
     * @param oneTimePurchaseOfferDetailsList product details as JSON.
     */
    private void callbackQuerySuccess(final String oneTimePurchaseOfferDetailsList, final TOPCallback<String> oneTimePurchaseOfferDetailsListener) {
        // Delivers the product details JSON on the UI thread of the stored activity; with no live
        // activity the listener is not called at all.
        saveLog("queryOutSuccess", "queryOutSuccess", "", "", true, null, oneTimePurchaseOfferDetailsList);
        try {
            if (oneTimePurchaseOfferDetailsListener != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            oneTimePurchaseOfferDetailsListener.onSuccess(oneTimePurchaseOfferDetailsList);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call back the exception to main thread.
     *
     * @param topError callbackErrorCode
     */
    private void callbackQueryFailed(final TOPError topError, String productIds, final TOPCallback<String> finishPurchaseListener) {
        // Counterpart of callbackQuerySuccess for failures; the requested ids, as JSON, go only to
        // the log.
        saveLog("queryOutFailed", "queryOutFailed", "", "", false, topError, productIds);
        try {
            if (finishPurchaseListener != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishPurchaseListener.onFailed(topError);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Release sources.
     */
    public void destroy() {
        // Clears the singleton so a later initBillingManager builds a fresh instance with a new
        // connection. After this, the instance's client and handler are null, so it must not be
        // used again.
        TOPLog.d("Destroying the manager.");
        paymentCallback = null;
        manager = null;
        // A queued reconnect is dropped, and the connection is ended even while it is still being set up.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        handler = null;
    }

    /**
     * Returns the stored activity only while it is alive and not finishing; every callback path
     * checks this before posting to the UI thread.
     */
    private Activity getActivity() {
        Activity activity = null;
        if (mWeakAct != null && mWeakAct.get() != null && !mWeakAct.get().isFinishing()) {
            activity = mWeakAct.get();
        }
        return activity;
    }

    /**
     * Sends one payment log event with the shared trace id and a zero duration; any exception is
     * swallowed so logging can never interrupt a payment step.
     */
    private void saveLog(String methodName, String code, String orderId, String productIds, boolean isSuccess, TOPError topError, String productDetails) {
        try {
            TOPLogEventUtils.uploadPayLog(methodName, code, "", Constants.traceId, orderId, productIds, 0L, isSuccess, topError, productDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
