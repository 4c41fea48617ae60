/*
 * Wraps the Google Play Billing client to sell one-time in-app products. The flow is: payClick
 * confirms any purchased but unconsumed items, then asks the game server to create an order;
 * payGooglePlay looks up product details and launches the Play purchase sheet; onPurchasesUpdated
 * receives the result and confirmOrderWithServer verifies it with the server before consumeAsync
 * consumes it and reports the event. A pre-registration gift, recognised by the "gift_id" init
 * parameter, skips the purchase sheet and goes straight to server confirmation. Pay info, product
 * details, the pending gift purchase and connection state live in fields shared across these
 * asynchronous callbacks, and init must run before any other call.
 */
package com.hy.sdk;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.hy.sdk.bean.HYPayInfo;
import com.hy.sdk.inner.BillingError;
import com.hy.sdk.inner.HYInterface;
import com.hy.sdk.inner.HYSdkInnerCallBack;
import com.hy.sdk.inner.HYUtils;
import com.hy.sdk.inner.LocalPurchaseCache;
import com.hy.sdk.track.EventTrackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class HYGooglePlay implements PurchasesUpdatedListener {
    private final String TAG = "HYGooglePlay";
    /**
     * Created once in init and set to null by destroy; every query, launch and consume goes
     * through it.
     */
    private BillingClient mBillingClient;
    private List<ProductDetails> mProductDetailsList;//谷歌商店查询的商品
    private List<QueryProductDetailsParams.Product> mGameQueryProductList;//游戏查询的商品
    /**
     * Pay info of the current order. queryPurchases sets it, and a successful order creation
     * replaces it. confirmOrderWithServer falls back to it when a purchase has no cached pay info.
     */
    private HYPayInfo mPayInfo;
    /**
     * Set when queryPurchases finds the gift product and cleared by formatReport or destroy. While
     * set, a payClick for the gift id confirms this purchase instead of opening the purchase
     * sheet.
     */
    private Purchase mGiftPurchase;//预注册礼包订单
    /**
     * Static, so it is shared by every instance. payClick sets it, and only onPurchasesUpdated
     * clears it.
     */
    public static boolean isPayingProcess = false;
    /**
     * Times of the last accepted pay click and purchase query, used for throttling; both start at
     * 0.
     */
    private long lastPayClickMills, lastQueryMills;
    /**
     * Activity given to init, passed to confirmOrder and to event tracking.
     */
    private Activity mContext;
    /**
     * Set true when billing setup reports OK and false on disconnect; payGooglePlay reconnects
     * when it is false.
     */
    private boolean isConnection = false;

    /**
     * 重连相关参数
     */
    private int retryCount = 0;

    /**
     * Limits consecutive startConnection attempts. retryCount goes 0→1→2→3 over three failed
     * setups, and the fourth call stops and reports ERROR_BILLING_UNAVAILABLE; a successful setup
     * resets it to 0.
     */
    private static final int MAX_RETRY_ATTEMPTS = 3;

    /**
     * Runs only once: a second call logs and returns while a client exists. The client uses this
     * object as its purchase listener and enables pending purchases, then connects with no
     * follow-up action.
     */
    void init(Activity context) {
        if (mBillingClient != null) {
            HYUtils.getInstance().hyLog("Google Play billing already initialized");
            return;
        }
        mContext = context;
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        reconnectBillingClient(context, null);
    }

    /**
     * Ends the connection and clears per-session state so a later init can build a fresh client.
     * The throttle timestamps and the static isPayingProcess keep their values.
     */
    public void destroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mProductDetailsList = null;
        mGameQueryProductList = null;
        mPayInfo = null;
        mGiftPurchase = null;
        mContext = null;
        retryCount = 0;
        isConnection = false;
    }

    /**
     * 查询未消耗订单
     * 该方法用于查询并处理未消耗的订单。
     *
     * @param cTx
     * @param payInfo 支付信息对象
     */

    void queryPurchases(Context cTx, HYPayInfo payInfo) {
        HYUtils.getInstance().hyLog("开始查询未消耗订单");
        // Assigned before the throttle and readiness checks, so even a dropped query replaces the
        // current pay info.
        mPayInfo = payInfo;

        long queryTimeMills = System.currentTimeMillis();
        // Queries within 3000 ms of the previous accepted one are dropped. lastQueryMills starts at
        // 0, so the first call always passes. For example, calls at t and t+2500 run only the
        // first.
        if ((queryTimeMills - lastQueryMills) < 3000) {
            HYUtils.getInstance().hyLog("查询过于频繁，跳过本次查询");
            return;
        }
        lastQueryMills = queryTimeMills;

        // Besides returning false, the check reports ERROR_BILLING_UNAVAILABLE through
        // BillingError.
        if (!checkBillingClientReady()) {
            HYUtils.getInstance().hyLogError("查询失败：BillingClient未就绪");
            return;
        }

        // Only INAPP purchases are fetched; the Play library returns items that are owned and not
        // yet consumed.
        final QueryPurchasesParams params =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
        mBillingClient.queryPurchasesAsync(
                params,
                (billingResult, purchaseList) -> {
                    HYUtils.getInstance().hyLog("查询结果: code=" + billingResult.getResponseCode() + ", 未消耗订单数量:" + purchaseList.size());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (!purchaseList.isEmpty()) {
                            for (Purchase purchase : purchaseList) {
                                try {
                                    // The product id is read from the purchase's original JSON. A
                                    // parse failure is caught below and that purchase is skipped
                                    // for the gift check only.
                                    JSONObject purchaseJson = new JSONObject(purchase.getOriginalJson());
                                     /*
                        测试礼包
                         */

                                    if (Objects.equals(purchaseJson.optString("productId"), HYUtils.getInstance().getInitParam("gift_id"))) {
                                        //可以领取礼包,回调给游戏端
                                        HYUtils.getInstance().hyLog("检查到预注册礼包:" + purchaseJson.optString("productId"));
                                        // Kept so payClick and payCreateOrder can confirm the gift
                                        // later; the game learns of it through PRE_ORDER with the
                                        // product id.
                                        mGiftPurchase = purchase;
                                        HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.PRE_ORDER,
                                                purchaseJson.optString("productId"));
                                        // Returns from the whole callback, so no other purchase in
                                        // this list is confirmed in this pass.
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // mGiftPurchase may also have been set by an earlier query, in which
                            // case nothing here is confirmed.
                            if (mGiftPurchase == null) {
                                //没有是预注册礼包

                                for (Purchase purchase : purchaseList) {
                                    // Purchases still in PENDING state are left alone. Each
                                    // PURCHASED one is confirmed with the pay info cached under
                                    // its token, or with mPayInfo when none is cached, and with no
                                    // callback, so results go straight to the game.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        HYPayInfo cachedPayInfo = LocalPurchaseCache.getPendingPurchases(HYSdkApplication.getContext(), purchase.getPurchaseToken());
                                        confirmOrderWithServer(purchase, cachedPayInfo, null);
                                    }
                                }
                            }
                        }
                    } else {
                        HYUtils.getInstance().hyLogError("queryPurchases fail: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    }
                });
    }

    /**
     * 支付点击响应,先查询是否其他未完成订单,执行回调,有则请求后台,删除本地缓存
     */
    void payClick(Activity activity, HYPayInfo payInfo) {
        // Clicks less than 1000 ms apart are dropped. For example, clicks at t and t+600 run only
        // the first, while t+1200 runs again.
        long clickTimeMills = System.currentTimeMillis();
        if ((clickTimeMills - lastPayClickMills) < 1000) {
            // Ignore multiple button clicks within 1 second
            return;
        }
        lastPayClickMills = clickTimeMills;
        // The game receives PAY_FAIL here, in addition to the BillingError report made by the
        // readiness check.
        if (!checkBillingClientReady()) {
            HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.PAY_FAIL, "BillingClient server not ready");
            return;
        }

        //预注册
        if (mGiftPurchase != null && Objects.equals(payInfo.getProductId(), HYUtils.getInstance().getInitParam("gift_id"))) {
            // This path skips both the unconsumed-purchase query and the isPayingProcess guard;
            // payCreateOrder will see mGiftPurchase and confirm it instead of launching the
            // purchase sheet.
            HYUtils.getInstance().hyLog("检测到未消耗的预注册订单，先处理");
            payCreateOrder(activity, payInfo);
            return;
        }

        // Blocks a second purchase until Play reports a result through onPurchasesUpdated.
        if (isPayingProcess) return;
        isPayingProcess = true;
        final QueryPurchasesParams params =
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        // Older purchased but unconsumed items are confirmed first, so a new order is created only
        // after they are handled.
        mBillingClient.queryPurchasesAsync(
                params,
                (billingResult, purchases) -> {
                    switch (billingResult.getResponseCode()) {
                        case BillingClient.BillingResponseCode.OK: {
                            if (purchases.isEmpty()) {
                                safePayCreateOrder(activity, payInfo);
                                break;
                            }
                            // Counts confirmations still outstanding. With two PURCHASED and one
                            // PENDING purchase it reaches 2; the callback decrements it whatever
                            // its code, and the second one to run creates the new order.
                            AtomicInteger remaining = new AtomicInteger(0);
                            for (Purchase pur : purchases) {
                                if (pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    remaining.incrementAndGet();
                                    HYPayInfo cachedPayInfo = LocalPurchaseCache.getPendingPurchases(HYSdkApplication.getContext(), pur.getPurchaseToken());
                                    confirmOrderWithServer(pur, cachedPayInfo, (code, msg) -> {
                                        if (remaining.decrementAndGet() == 0) {
                                            //处理完全部的旧订单，再创建新订单
                                            safePayCreateOrder(activity, payInfo);
                                        }
                                    });
                                }
                            }
                            // Stays 0 when no purchase is in PURCHASED state, for example when all
                            // are PENDING, so the order is created at once.
                            if (remaining.get() == 0) {
                                //无待处理订单，直接下单
                                safePayCreateOrder(activity, payInfo);
                            }
                            break;
                        }
                        // A failed purchase query does not block payment; the new order is created
                        // anyway.
                        default: {
                            HYUtils.getInstance().hyLogError("queryPurchases fail: " + billingResult.getDebugMessage());
                            safePayCreateOrder(activity, payInfo);
                            break;
                        }
                    }
                });
    }

    /**
     * Creates the order only while the activity is alive. When it is null or finishing, nothing is
     * reported to the game.
     */
    private void safePayCreateOrder(Activity activity, HYPayInfo payInfo) {
        if (!(activity == null || activity.isFinishing())) {
            payCreateOrder(activity, payInfo);
        }
    }

    /**
     * 创建订单
     */
    private void payCreateOrder(Activity activity, HYPayInfo payInfo) {
        HYUtils.getInstance().hyLog("创建订单：" + payInfo.getProductId());
        HYInterface.getInstance().createPayOrder(activity, payInfo, (code, msg) -> {
            // CREATE_ORDER_SUC means the server created the order. The returned HYPayInfo, carrying
            // the server query id, replaces mPayInfo and is what later confirmations fall back to.
            if (code == HYSdkInnerCallBack.CREATE_ORDER_SUC) {
                // A success whose msg is not an HYPayInfo is ignored, with no error reported.
                if (msg instanceof HYPayInfo) {
                    mPayInfo = (HYPayInfo) msg;

                    //预注册礼包
                    if (mGiftPurchase != null && Objects.equals(mPayInfo.getProductId(), HYUtils.getInstance().getInitParam("gift_id"))) {
                        HYUtils.getInstance().hyLog("验证预注册奖励订单");
                        confirmOrderWithServer(mGiftPurchase, mPayInfo, null);
                        return;
                    }
                    payGooglePlay(activity, mPayInfo);
                }
            } else {
                // Any code other than CREATE_ORDER_SUC counts as failure, with msg appended to the
                // error text.
                BillingError.handleError(BillingError.ERROR_CREATE_ORDER_FAILED, "create order failed "+msg,null);
            }
        });
    }

    /**
     * 处理Google Play支付
     *
     * @param activity
     * @param payInfo  支付信息对象
     */
    public void payGooglePlay(Activity activity, HYPayInfo payInfo) {
        // After a disconnect, the purchase resumes only once reconnectBillingClient succeeds. If
        // retries run out, the handler never runs and only the billing error is reported.
        if (!isConnection) {
            reconnectBillingClient(activity, () -> googlePayHandler(activity, payInfo));
        } else {
            googlePayHandler(activity, payInfo);
        }
    }

    /**
     * Looks up Play details for the single Google product id in payInfo, then launches the
     * purchase with them.
     */
    private void googlePayHandler(Activity activity, HYPayInfo payInfo) {
        if (activity == null || activity.isFinishing()) {
            HYUtils.getInstance().hyLogError("Activity is null or finishing");
            BillingError.handleError(BillingError.ERROR_PURCHASE_INVALID, "Activity is invalid", null);
            return;
        }
        //查询商品详情
        mGameQueryProductList = new ArrayList<>();
        mGameQueryProductList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(payInfo.getGoogleProductId())
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(mGameQueryProductList)
                        .build();
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (!productDetailsList.isEmpty()) {
                            // Stored so launchBillingFlow can find the details and reportPurchase
                            // can later report price and currency without another query.
                            mProductDetailsList = productDetailsList;
                            launchBillingFlow(activity, payInfo);
                        } else {
                            String errorMsg = "Product not found: " + payInfo.getGoogleProductId();
                            HYUtils.getInstance().hyLogError(errorMsg);
                            BillingError.handleError(BillingError.ERROR_PRODUCT_NOT_FOUND, errorMsg, null);
                        }
                    } else {
                        String errorMsg = "Query product details failed: " + billingResult.getDebugMessage();
                        HYUtils.getInstance().hyLogError(errorMsg);
                        // A failed query is reported as ERROR_PRODUCT_NOT_FOUND, the same code as
                        // an empty result, with Play's debug message as the text.
                        BillingError.handleError(BillingError.ERROR_PRODUCT_NOT_FOUND, errorMsg, null);
                    }
                }
        );
    }

    /**
     * 检查 BillingClient 服务是否准备就绪
     *
     * @return 如果准备就绪则返回 true，否则返回 false
     */
    private boolean checkBillingClientReady() {
        // False both before init and after destroy (null client) and while the client is not
        // connected; each false result also reports an error.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            BillingError.handleError(BillingError.ERROR_BILLING_UNAVAILABLE, "Billing service is not ready", null);
            return false;
        }
        return true;
    }

    /**
     * 重连 Google Play 服务
     *
     * @param activity        当前的 Activity
     * @param onSuccessAction 连接成功后的回调操作
     */
    private void reconnectBillingClient(Activity activity, Runnable onSuccessAction) {
        // retryCount is not reset when this limit is hit; only a later successful setup resets it.
        if (retryCount >= MAX_RETRY_ATTEMPTS) {
            HYUtils.getInstance().hyLogError("Max retry attempts reached");
            BillingError.handleError(BillingError.ERROR_BILLING_UNAVAILABLE, "Failed to connect to billing service", null);
            return;
        }
        // Counted before the attempt, so the limit covers attempts started, not attempts finished.
        retryCount++;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnection = true;
                    // A success clears the count so a later disconnect gets a full three attempts
                    // again.
                    retryCount = 0;
                    if (onSuccessAction != null) {
                        onSuccessAction.run();
                    }
                } else {
                    HYUtils.getInstance().hyLogError("Billing setup failed: " + billingResult.getDebugMessage());
                    // Failed setup retries at once, with no delay, until the limit.
                    reconnectBillingClient(activity, onSuccessAction);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Marks the client unusable so payGooglePlay reconnects before the next payment.
                isConnection = false;
                HYUtils.getInstance().hyLogError("Billing service disconnected");
                // Reconnects with the same follow-up action, which runs again if the new
                // connection succeeds.
                reconnectBillingClient(activity, onSuccessAction);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        HYUtils.getInstance().hyLog("Purchase update received: " + billingResult.getResponseCode());
        // Cleared for every outcome so the next payClick can proceed.
        isPayingProcess = false;
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null && !purchases.isEmpty()) {
                    // OK with purchases goes to server verification; OK with a null or empty list
                    // is reported as invalid.
                    handleSuccessfulPurchases(purchases);
                } else {
                    BillingError.handleError(BillingError.ERROR_PURCHASE_INVALID, "Purchase list is empty", null);
                }
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.PAY_CANCEL, "User canceled");
                break;

            default:
                // Other codes, such as an already-owned item or a network error, are passed to
                // BillingError with Play's own response code.
                BillingError.handleError(billingResult.getResponseCode(), billingResult.getDebugMessage(), null);
                break;
        }
    }

    /**
     * 处理成功购买
     *
     * @param purchases
     */
    private void handleSuccessfulPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Null entries in Play's list are skipped.
            if (purchase == null) {
                continue;
            }
            // A cached entry means this purchase was seen before, so its original pay info is
            // reused rather than the current one.
            HYPayInfo pendingPayInfo = LocalPurchaseCache.getPendingPurchases(HYSdkApplication.getContext(), purchase.getPurchaseToken());
            if (pendingPayInfo != null) {//不更新本地ID
                confirmOrderWithServer(purchase, pendingPayInfo, null);
            } else {
                // With neither a cache entry nor current pay info, the purchase is not confirmed
                // here. It stays unconsumed, so a later queryPurchases returns it again.
                if (mPayInfo != null) {
                    //正常处理订单存本地
                    LocalPurchaseCache.addPendingPurchase(HYSdkApplication.getContext(), purchase, mPayInfo);
                    confirmOrderWithServer(purchase, mPayInfo, null);
                }
            }
        }
    }

    /**
     * 向服务器确认订单
     *
     * @param purchase
     * @param callBack
     */
    private synchronized void confirmOrderWithServer(Purchase purchase, HYPayInfo pendingPayInfo, HYSdkCallBack callBack) {
        if (pendingPayInfo == null) {//无本地缓存时使用当前支付信息
            pendingPayInfo = mPayInfo;
            if (pendingPayInfo == null) {
                BillingError.handleError(BillingError.ERROR_PURCHASE_INVALID, "PayInfo is null", callBack);
                return;
            }
        }
        logPurchaseInfo(purchase);
        Map<String, Object> params = new HashMap<>();
        // purchase_token and original both carry the full original JSON string; the signature
        // travels alongside it.
        params.put("purchase_token", purchase.getOriginalJson());
        // Only the first product id is sent.
        params.put("prop_id", purchase.getProducts().get(0));
        params.put("signature", purchase.getSignature());
        params.put("original", purchase.getOriginalJson());

        // The gift check uses the product id of the chosen pay info.
        if (Objects.equals(pendingPayInfo.getProductId(), HYUtils.getInstance().getInitParam("gift_id"))) {
            // 预注册只能用查询的id
            params.put("order_no", mPayInfo.getQueryId());
            params.put("query_id", mPayInfo.getQueryId());
        } else {
            // Otherwise the ids come from what launchBillingFlow attached: the account id is
            // "uid|serverId|roleId" and the profile id is the server query id. When Play returns
            // no identifiers, these keys are left out.
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                params.put("user_info", accountIdentifiers.getObfuscatedAccountId());
                params.put("order_no", accountIdentifiers.getObfuscatedProfileId());
                params.put("query_id", accountIdentifiers.getObfuscatedProfileId());
            }
        }
        // The server reply arrives asynchronously; pendingPayInfo goes along with the request
        // parameters.
        HYInterface.getInstance().confirmOrder(mContext, params, pendingPayInfo, (code, msg) -> {
            // PAY_SUC means the server accepted the purchase. It is consumed and its cache entry
            // dropped, so it is not confirmed again.
            if (code == HYSdkInnerCallBack.PAY_SUC) {
                consumeAsync(purchase, callBack);
                LocalPurchaseCache.removePendingPurchase(HYSdkApplication.getContext(), purchase.getPurchaseToken());
            } else {
                // On failure, a purchase with no cache entry is consumed anyway. A cached one
                // stays unconsumed so the next query can confirm it again.
                if (!LocalPurchaseCache.containsCachePurchase(purchase.getPurchaseToken())) {
                    consumeAsync(purchase, callBack);
                }
                // msg is cast to String for the error text.
                BillingError.handleError(BillingError.ERROR_VERIFY_FAILED, (String) msg, callBack);
            }

        });
    }

    // 记录当前交易购买日志
    private void logPurchaseInfo(Purchase purchase) {
        HYUtils.getInstance().hyLog("Purchase Info:");
        HYUtils.getInstance().hyLog("OrderId: " + purchase.getOrderId());
        HYUtils.getInstance().hyLog("Products: " + purchase.getProducts());
        HYUtils.getInstance().hyLog("PurchaseState: " + purchase.getPurchaseState());
        HYUtils.getInstance().hyLog("PurchaseTime: " + purchase.getPurchaseTime());
        HYUtils.getInstance().hyLog("Quantity: " + purchase.getQuantity());
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            HYUtils.getInstance().hyLog("UserInfo: " + accountIdentifiers.getObfuscatedAccountId());
            HYUtils.getInstance().hyLog("OrderNo: " + accountIdentifiers.getObfuscatedProfileId());
        }
    }

    /**
     * 异步消耗购买
     *
     * @param purchase
     * @param callBack
     */
    private void consumeAsync(Purchase purchase, HYSdkCallBack callBack) {
        // 上报购买事件
        try {
            // The purchase is reported before consuming, and a reporting exception is only logged
            // so the consume still runs.
            reportPurchase(purchase);
        } catch (Exception e) {
            HYUtils.getInstance().hyLogError("Report purchase failed: " + e.getMessage());
        }
        // After destroy the client is null; the purchase is then not consumed and no result is
        // sent.
        if (mBillingClient != null) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.consumeAsync(
                    consumeParams,
                    (billingResult, outToken) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The callback is non-null only for confirmations started by payClick,
                            // where it triggers the next order.
                            if (callBack != null) {
                                // PAY_SUCCESS goes to the caller's callback when one was given,
                                // otherwise straight to the game.
                                callBack.callback(HYSdkCallBack.PAY_SUCCESS, "");
                            } else {
                                HYData.getInstance().getHYCommon().sdkCallBack(HYSdkCallBack.PAY_SUCCESS, "PAY SUC");
                            }
                        } else {
                            // A failed consume goes through BillingError with the caller's
                            // callback.
                            BillingError.handleError(BillingError.ERROR_CONSUME_FAILED, billingResult.getDebugMessage(), callBack);
                        }
                    }
            );
        }
    }

    private void showConfirmOrderPrompt(Context cTx, List<Purchase> purchaseList, String playerId, String serverId) {

    }

    /**
     * 查找产品详情
     *
     * @param productId
     * @return 产品详情对象，如果找不到则返回 null
     */
    private ProductDetails findProductDetails(String productId) {
        // Null until the first successful product details query.
        if (mProductDetailsList == null) return null;
        // Returns the first entry whose id matches exactly, or null.
        return mProductDetailsList.stream()
                .filter(details -> details.getProductId().equals(productId))
                .findFirst()
                .orElse(null);
    }

    /**
     * 上报支付事件
     *
     * @param result
     */
    private void formatReport(ProductDetails result) {
        // Missing one-time offer details make requireNonNull throw, and the catch below logs it,
        // so nothing is tracked.
        try {
            final String currency = Objects.requireNonNull(
                    result.getOneTimePurchaseOfferDetails()).getPriceCurrencyCode();
            // Play gives prices in micros; 1990000 micros divided by 1000000.0 gives 1.99.
            final float price = (float) (result.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0);
            // The gift gets its own "gift" event with no revenue, and mGiftPurchase is cleared so
            // a later payClick for the gift id takes the normal purchase path.
            if (Objects.equals(result.getProductId(), HYUtils.getInstance().getInitParam("gift_id"))) {
                EventTrackManager.innerTrackEvent(mContext, "gift", null);
                //清除预注册礼包订单
                mGiftPurchase = null;
            } else {
                // Revenue event parameters: product id, type "inapp", price as a float, product
                // name and currency code.
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("af_content_id", result.getProductId());
                paramMap.put("af_content_type", "inapp");
                paramMap.put("af_revenue", price);
                paramMap.put("items", result.getName());
                paramMap.put("af_currency", currency);
                EventTrackManager.innerTrackEvent(mContext, "af_purchase", paramMap);
                HYInterface.getInstance().startQueryEvent();
            }

        } catch (Exception e) {
            HYUtils.getInstance().hyLogError("上报购买事件失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reuses the details stored by googlePayHandler when they include the first product of this
     * purchase; otherwise it queries Play again.
     */
    private void reportPurchase(Purchase purchase) {
        // 如果mProductDetailsList已经存在且不为空，尝试在其中查找商品
        if (mProductDetailsList != null && !mProductDetailsList.isEmpty()) {
            ProductDetails details = findProductDetails(purchase.getProducts().get(0));
            if (details != null) {
                formatReport(details);
                HYUtils.getInstance().hyLog("正常上报");
                return;
            }
        }
        // 如果没找到或mProductDetailsList为空，重新查询并上报
        queryAndReportProduct(purchase);
    }

    /**
     * 查询并上报商品信息
     *
     * @param purchase 购买记录
     */
    private void queryAndReportProduct(Purchase purchase) {
        // Queries details for the purchase's first product only, replacing the shared query list.
        mGameQueryProductList = new ArrayList<>();
        mGameQueryProductList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(purchase.getProducts().get(0))
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(mGameQueryProductList)
                        .build();

        // Called without a null check. If the client is null, the exception is caught by
        // consumeAsync.
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if (!productDetailsList.isEmpty()) {
                            // Replaces the stored details with this product's, so a later lookup
                            // for a different product queries again.
                            mProductDetailsList = productDetailsList;
                            ProductDetails details = findProductDetails(purchase.getProducts().get(0));
                            // A failed or empty query reports nothing.
                            if (details != null) {
                                formatReport(details);
                                HYUtils.getInstance().hyLog("补充查询上报");
                            }
                        }
                    }
                }
        );
    }

    /**
     * 启动计费流程
     *
     * @param activity 当前的 Activity
     * @param payInfo  支付信息
     */
    private void launchBillingFlow(Activity activity, HYPayInfo payInfo) {
        HYUtils.getInstance().hyLog("launchBillingFlow:" + payInfo.getGoogleProductId());
        // Checked again because the activity may have finished while the product details query was
        // running.
        if (activity == null || activity.isFinishing()) {
            HYUtils.getInstance().hyLogError("Activity is invalid");
            BillingError.handleError(BillingError.ERROR_PURCHASE_INVALID, "Activity is invalid", null);
            return;
        }

        // The details come from mProductDetailsList, filled by googlePayHandler just before this
        // call.
        ProductDetails productDetails = findProductDetails(payInfo.getGoogleProductId());
        if (productDetails == null) {
            String errorMsg = "Product details not found: " + payInfo.getGoogleProductId();
            HYUtils.getInstance().hyLogError(errorMsg);
            BillingError.handleError(BillingError.ERROR_PRODUCT_NOT_FOUND, errorMsg, null);
            return;
        }

        // Account id format is uid|serverId|roleId; for example uid "u1", server "s2" and role
        // "r3" give "u1|s2|r3". confirmOrderWithServer sends it back as user_info.
        String userInfo = HYUtils.getInstance().hyLoginResult.getD().getUid() + "|" + payInfo.getServerId() + "|" + payInfo.getRoleId();
        String queryId = payInfo.getQueryId();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(userInfo)
                        .setObfuscatedProfileId(queryId)
                        .build();
        // The return value only says whether the sheet opened; the purchase outcome arrives later
        // in onPurchasesUpdated.
        BillingResult result = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            HYUtils.getInstance().hyLog("Launch billing flow success");
        } else {
            String errorMsg = "Launch billing flow failed: " + result.getResponseCode() + " " + result.getDebugMessage();
            HYUtils.getInstance().hyLogError(errorMsg);
            // A launch failure is reported as ERROR_PURCHASE_INVALID with Play's code and debug
            // message. isPayingProcess is cleared only by onPurchasesUpdated.
            BillingError.handleError(BillingError.ERROR_PURCHASE_INVALID, errorMsg, null);
        }
    }
}
