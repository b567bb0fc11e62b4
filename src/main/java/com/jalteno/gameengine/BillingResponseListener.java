/*
 * Receives Play Billing callbacks and forwards their results to static AndroidGameEngine methods,
 * acting only when the response code is OK except for purchase updates. Both purchase updates and
 * purchase queries feed each purchase through handlePurchase, so restored and new purchases take
 * the same path.
 */
package com.jalteno.gameengine;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingResponseListener implements PurchasesUpdatedListener, SkuDetailsResponseListener, PurchasesResponseListener {

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("[billing][debug]", "onPurchasesUpdated");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A single update may carry several purchases, and each is handled separately.
            for (Purchase purchase : purchases) {
                AndroidGameEngine.handlePurchase(purchase);
            }
        } else {
            // Any non-OK code, whether a cancel or an error, is reported together with
            // AndroidGameEngine.noadspurchase.
            AndroidGameEngine.receiveBillingResponse(billingResult.getResponseCode(), AndroidGameEngine.noadspurchase);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // On any non-OK response the product list is not updated and nothing is reported.
            AndroidGameEngine.setIAPProducts(skuDetailsList);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Failed purchase queries are dropped without logging or reporting.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d("[billing][debug]", "onQueryPurchasesResponse");
            for (Purchase purchase : purchases) {
                AndroidGameEngine.handlePurchase(purchase);
            }
        }
    }
}
