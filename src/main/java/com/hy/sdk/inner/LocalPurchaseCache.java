/*
 * Stores pay info for purchases that are not yet verified in a private "unverified_purchases"
 * preference file, serialized with Gson. Entries are keyed either by a billing purchase token or
 * by an order number. Both kinds of key share one key space, so lookup, the contains checks and
 * removal accept either. The contains checks open the file through the application context instead
 * of one passed by the caller.
 */
package com.hy.sdk.inner;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.hy.sdk.HYSdkApplication;
import com.hy.sdk.bean.HYPayInfo;

public class LocalPurchaseCache {
    private static final String PREFERENCES_KEY = "unverified_purchases";

    /**
     * Keyed by the purchase token, so saving the same purchase again replaces its pay info.
     */
    public static void addPendingPurchase(Context context, Purchase purchase, HYPayInfo hyPayInfo) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String payInfoJson = gson.toJson(hyPayInfo);
        editor.putString(purchase.getPurchaseToken(), payInfoJson);
        editor.apply();
    }


    /**
     * Same storage as the token overload, keyed by order number for flows without a billing
     * Purchase.
     */
    public static void addPendingPurchase(Context context, String orderSn, HYPayInfo hyPayInfo) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String payInfoJson = gson.toJson(hyPayInfo);
        editor.putString(orderSn, payInfoJson);
        editor.apply();
    }

    public static boolean containsCachePurchase(String purchaseToken) {
        HYPayInfo hyPayInfo = getPendingPurchases(HYSdkApplication.getContext(), purchaseToken);
        return hyPayInfo != null;
    }

    public static boolean containsCachePurchaseByOrderId(String orderId) {
        HYPayInfo hyPayInfo = getPendingPurchases(HYSdkApplication.getContext(), orderId);
        return hyPayInfo != null;
    }

    /**
     * Returns null for an absent key, an empty stored string or JSON that Gson cannot parse into
     * HYPayInfo.
     */
    public static HYPayInfo getPendingPurchases(Context context, String purchaseTokenOrOrderSn) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        String payInfoJson = sp.getString(purchaseTokenOrOrderSn, "");
        if (payInfoJson.isEmpty()) {
            return null;
        } else {
            try {
                Gson gson = new Gson();
                return gson.fromJson(payInfoJson, HYPayInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Removing a key that is not stored does nothing and writes no edit.
     */
    public static void removePendingPurchase(Context context, String orderIdOrPurchaseToken) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (sp.contains(orderIdOrPurchaseToken)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(orderIdOrPurchaseToken);
            editor.apply();
        }
    }
}
