// Stand-in for Google Play Billing (com.android.billingclient.api). The served billing library
// needs the Play billing service, which is not rebuilt here: it answers every connection with 3,
// billing unavailable. This class is the client and, in its static part,
// the stand-in service: by default it answers unpaid (connection OK, no products, no purchases,
// the purchase sheet ends as cancelled by the user). Only a test's own static call adds products,
// makes the next purchase complete, lists an owned purchase or makes the service fail.
// Answers come back on the main looper, as the real client's callbacks do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    // ---- The stand-in billing service: one per process, like the Play service on a device. ----

    private static final Map<String, ProductDetails> sProducts = new LinkedHashMap<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static final Random sRandom = new Random();
    private static int sConnectionResponse = BillingResponseCode.OK;
    private static int sProductQueryResponse = BillingResponseCode.OK;
    private static boolean sCompleteNextPurchase;

    /** Test hook: back to the default unpaid service (no products, no purchases, no failures). */
    public static synchronized void reset() {
        sProducts.clear();
        sOwned.clear();
        sConnectionResponse = BillingResponseCode.OK;
        sProductQueryResponse = BillingResponseCode.OK;
        sCompleteNextPurchase = false;
    }

    /** Test hook: the store sells this one-time product (type INAPP). */
    public static synchronized void addProduct(String productId, String formattedPrice,
                                               long priceAmountMicros, String currencyCode) {
        sProducts.put(productId, new ProductDetails(productId, ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode)));
    }

    /** Test hook: the next launched purchase flow completes and is paid, instead of being cancelled. */
    public static synchronized void completeNextPurchase() {
        sCompleteNextPurchase = true;
    }

    /**
     * Test hook: the user already owns (has not consumed) this purchase. purchaseState is
     * Purchase.PurchaseState.PURCHASED or PENDING; the ids may be null.
     */
    public static synchronized Purchase addOwnedPurchase(String productId, int purchaseState,
                                                         String obfuscatedAccountId, String obfuscatedProfileId) {
        Purchase purchase = newPurchase(productId, purchaseState, obfuscatedAccountId, obfuscatedProfileId);
        sOwned.add(purchase);
        return purchase;
    }

    /**
     * Test hook: what the service answers to a connection; anything but OK (e.g.
     * BillingResponseCode.BILLING_UNAVAILABLE) makes connections fail and clients not ready.
     */
    public static synchronized void setConnectionResponse(int responseCode) {
        sConnectionResponse = responseCode;
    }

    /** Test hook: product queries answer this code (e.g. BillingResponseCode.ERROR) with no products. */
    public static synchronized void setProductQueryResponse(int responseCode) {
        sProductQueryResponse = responseCode;
    }

    /** Test hook: a copy of the purchases owned and not yet consumed. */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(sOwned);
    }

    private static Purchase newPurchase(String productId, int purchaseState,
                                        String obfuscatedAccountId, String obfuscatedProfileId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                    sRandom.nextInt(10000), sRandom.nextInt(10000), sRandom.nextInt(10000), sRandom.nextInt(100000)));
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", purchaseState);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", ""));
            json.put("quantity", 1);
            json.put("acknowledged", false);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
            String originalJson = json.toString();
            // No Play signing key here: the signature is the SHA-256 digest of the JSON, in Base64.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return new Purchase(originalJson, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException("cannot record purchase", e);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    // ---- The client. ----

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final boolean pendingPurchasesEnabled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(Builder builder) {
        this.purchasesUpdatedListener = builder.listener;
        this.pendingPurchasesEnabled = builder.pendingPurchasesEnabled;
    }

    /**
     * The context is ignored in this stub; the Play Billing builder uses it to bind the billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        synchronized (BillingClient.class) {
            return connected && sConnectionResponse == BillingResponseCode.OK;
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            int code;
            synchronized (BillingClient.class) {
                code = sConnectionResponse;
            }
            connected = code == BillingResponseCode.OK;
            // Connection is decided at once from sConnectionResponse and never drops afterwards,
            // so no later loss of the service is reported.
            listener.onBillingSetupFinished(connected
                    ? result(BillingResponseCode.OK, "")
                    : result(code, "Billing service unavailable on device."));
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        mainHandler.post(() -> {
            if (!isReady()) {
                listener.onQueryPurchasesResponse(notReady(), new ArrayList<>());
                return;
            }
            List<Purchase> purchases = new ArrayList<>();
            if (ProductType.INAPP.equals(params.getProductType())) {
                for (Purchase purchase : ownedPurchases()) {
                    if (pendingPurchasesEnabled || purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                        purchases.add(purchase);
                    }
                }
            }
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        mainHandler.post(() -> {
            if (!isReady()) {
                listener.onProductDetailsResponse(notReady(), new ArrayList<>());
                return;
            }
            List<ProductDetails> found = new ArrayList<>();
            int code;
            synchronized (BillingClient.class) {
                code = sProductQueryResponse;
                if (code == BillingResponseCode.OK) {
                    for (QueryProductDetailsParams.Product product : params.getProductList()) {
                        ProductDetails details = sProducts.get(product.getProductId());
                        if (details != null && details.getProductType().equals(product.getProductType())) {
                            found.add(details);
                        }
                    }
                }
            }
            listener.onProductDetailsResponse(code == BillingResponseCode.OK
                    ? result(code, "")
                    : result(code, "Product details query failed."), found);
        });
    }

    /**
     * Opens the purchase sheet (here: decides at once how it ends) and returns OK; the outcome
     * reaches the PurchasesUpdatedListener later on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return notReady();
        }
        List<BillingFlowParams.ProductDetailsParams> list = params.getProductDetailsParamsList();
        if (list.isEmpty() || list.get(0).getProductDetails() == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product details given.");
        }
        String productId = list.get(0).getProductDetails().getProductId();
        final BillingResult outcome;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (ownsUnconsumed(productId)) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                purchases = null;
            } else if (sCompleteNextPurchase) {
                sCompleteNextPurchase = false;
                Purchase purchase = newPurchase(productId, Purchase.PurchaseState.PURCHASED,
                        params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
                sOwned.add(purchase);
                outcome = result(BillingResponseCode.OK, "");
                purchases = new ArrayList<>(Collections.singletonList(purchase));
            } else {
                outcome = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
                purchases = null;
            }
        }
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mainHandler.post(() -> {
            String token = params.getPurchaseToken();
            if (!isReady()) {
                listener.onConsumeResponse(notReady(), token);
                return;
            }
            BillingResult outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            synchronized (BillingClient.class) {
                for (Iterator<Purchase> it = sOwned.iterator(); it.hasNext(); ) {
                    Purchase purchase = it.next();
                    if (purchase.getPurchaseToken().equals(token)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            it.remove();
                            outcome = result(BillingResponseCode.OK, "");
                        } else {
                            outcome = result(BillingResponseCode.ERROR, "Purchase is not completed yet.");
                        }
                        break;
                    }
                }
            }
            listener.onConsumeResponse(outcome, token);
        });
    }

    private static boolean ownsUnconsumed(String productId) {
        for (Purchase purchase : sOwned) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not ready.");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        /**
         * A missing listener is accepted in this stub, and launchBillingFlow then sends no
         * outcome; the Play Billing builder throws IllegalArgumentException without one.
         */
        public BillingClient build() {
            return new BillingClient(this);
        }
    }
}
