/*
 * Stand-in for Google Play Billing (the 4.x API that AndroidGameEngine calls): there is no Play
 * Store here. It keeps a product catalog and the purchases it holds, answers on the main looper as
 * the real client does, and answers unpaid: a purchase flow reports USER_CANCELED unless a test's
 * own call set the next outcome. Catalog, outcome and dropped connection are set only by tests.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final String TAG = "BillingClient";
    private static final Map<String, String> prices = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static int nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static int orders = 0;
    private static BillingClient current;

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test's own call: the store sells sku at price. */
    public static void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** Test's own call: the next flow ends PURCHASED or PENDING instead of cancelled. */
    public static void setNextPurchaseState(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** Test's own call: the billing service drops the connection of the last client connected. */
    public static void dropConnection() {
        if (current != null && current.connected) {
            current.connected = false;
            post(current.stateListener::onBillingServiceDisconnected);
        }
    }

    /** Test's own call: an empty catalog, no purchases held, the next flow cancelled. */
    public static void reset() {
        prices.clear();
        owned.clear();
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    /**
     * The context is ignored here; the real client uses it to bind to the Play Store billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        connected = true;
        current = this;
        Log.i(TAG, "connected");
        post(() -> stateListener.onBillingSetupFinished(result()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (connected && prices.containsKey(sku)) {
                details.add(new SkuDetails(json("productId", sku, "type", params.type, "price", prices.get(sku))));
            }
        }
        Log.i(TAG, "querySkuDetailsAsync " + params.skus + ": " + details.size() + " of them in the catalog");
        post(() -> detailsListener.onSkuDetailsResponse(result(), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result();
        int state = nextPurchaseState;
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            orders++;
            String json = json("orderId", "GPA.0000-" + orders, "productId", params.skuDetails.getSku(),
                    "purchaseTime", System.currentTimeMillis(), "purchaseToken", "token-" + orders + "-" + System.nanoTime(),
                    "purchaseState", state);
            Purchase purchase = new Purchase(json, Integer.toHexString(json.hashCode()));
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            post(() -> listener.onPurchasesUpdated(result(), purchases));
        }
        return result();
    }

    /**
     * skuType is ignored and every held purchase is returned, whereas the real client returns only
     * purchases of the asked type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = connected ? new ArrayList<>(owned) : new ArrayList<>();
        post(() -> purchasesListener.onQueryPurchasesResponse(result(), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean notOwned = connected && !owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        BillingResult answer = notOwned ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED) : result();
        post(() -> consumeListener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    private BillingResult result() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static String json(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the real library this call is required, and build() throws
         * IllegalArgumentException without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set, where the real build() throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
