/*
 * Robolectric tests of the engine's Google Play Billing calls, run against the BillingClient from
 * the stubs folder, whose catalog and next purchase outcome each test sets itself. Results reach
 * the native side as receive calls recorded by calls(), and failures show as toasts. buy() sets
 * the outcome to PURCHASED, runs one purchase and splits the last recorded call at ", " into its
 * arguments.
 */
package com.jalteno.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingTest extends AppTest {
    static final String PACK = "com.gariagames.rummy500.pack1";
    static final String NOADS = "com.gariagames.rummy500.noads";

    @Test
    public void productListArrivesOnceBillingConnects() throws Exception {
        BillingClient.addProduct(PACK, "$0.99");
        BillingClient.addProduct(NOADS, "$2.99");
        // Before start() there is no product list, so the getter gives an empty string.
        assertEquals("", AndroidGameEngine.getIAPProducts());
        start();
        // Each sku is followed by its price, joined by "-" in catalog order, e.g.
        // pack1-$0.99-noads-$2.99 with the full skus.
        assertEquals(PACK + "-$0.99-" + NOADS + "-$2.99", AndroidGameEngine.getIAPProducts());
        BillingClient.dropConnection();
        idle();
        // After the drop, a getIAPProducts call is expected to start a new connection; its result
        // is ignored because the reconnect only finishes in the next idle().
        AndroidGameEngine.getIAPProducts();
        idle();
        assertTrue(AndroidGameEngine.billingClientConnected);
    }

    @Test
    public void purchaseReportsCancelledPurchasedAndPending() throws Exception {
        BillingClient.addProduct(PACK, "$0.99");
        BillingClient.addProduct(NOADS, "$2.99");
        start();
        AndroidGameEngine.purchaseItem(NOADS);
        idle();
        AndroidGameEngine.purchaseItem(PACK.toUpperCase());
        idle();
        // With no outcome set, both flows are cancelled (code 1); the flag is true for the noads
        // sku and false for the pack, which still matched its product although upper-cased.
        assertEquals(Arrays.asList("receiveBillingResponse(1, true)", "receiveBillingResponse(1, false)"), calls());

        List<String> bought = buy(PACK);
        assertEquals("receivePurchaseSuccess(" + PACK, bought.get(0));
        // Argument 0 holds the call name and sku, argument 2 the purchase token, and argument 5 a
        // JSON that must contain that same token.
        assertTrue(bought.get(5).contains("\"purchaseToken\":\"" + bought.get(2) + "\""));

        for (int i = 0; i < 2; i++) {
            BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
            AndroidGameEngine.purchaseItem(PACK);
            idle();
        }
        // Indices 3 and 4 follow the two cancellations and the purchase; both pending purchases
        // are reported, but only one toast is shown.
        assertEquals(Collections.nCopies(2, "receivePurchasePending(" + PACK + ")"), calls().subList(3, 5));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Waiting to get a confirmation for your purchase...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseSkipsUnknownSkusAndDisconnectedClientAndToastsAFlowThatFails() throws Exception {
        BillingClient.addProduct(PACK, "$0.99");
        start();
        // An sku that is not in the catalog is expected to start no flow, call nothing and show no
        // toast.
        AndroidGameEngine.purchaseItem("com.gariagames.rummy500.unknown");
        idle();
        BillingClient.dropConnection();
        // The flow is launched before idle() runs the disconnect callback, so the client answers
        // SERVICE_DISCONNECTED and the engine shows the connection toast.
        AndroidGameEngine.purchaseItem(PACK);
        idle();
        assertEquals("We seem to be having trouble connecting to Google Play. Please try again", ShadowToast.getTextOfLatestToast());
        // Once the disconnect has been handled, this purchase is skipped with no toast and no
        // native call.
        AndroidGameEngine.purchaseItem(PACK);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Collections.emptyList(), calls());
    }

    @Test
    public void checkPastPurchasesReportsOwnedPurchases() throws Exception {
        BillingClient.addProduct(PACK, "$0.99");
        start();
        AndroidGameEngine.checkPastPurchases();
        idle();
        assertEquals(Collections.emptyList(), calls());
        buy(PACK);
        String bought = calls().get(0);
        AndroidGameEngine.checkPastPurchases();
        idle();
        // Past purchases are reported with the same success call as a fresh purchase, so the check
        // repeats it exactly.
        assertEquals(Arrays.asList(bought, bought), calls());
    }

    @Test
    public void consumedPurchaseIsNoLongerOwned() throws Exception {
        BillingClient.addProduct(PACK, "$0.99");
        start();
        String token = buy(PACK).get(2);
        // Consuming removes the token from the client's owned purchases, so the later check
        // reports nothing and calls() holds only the purchase itself.
        AndroidGameEngine.consumePurchase(token);
        idle();
        AndroidGameEngine.checkPastPurchases();
        idle();
        assertEquals(1, calls().size());
    }

    @Test
    public void resumeReconnectsAfterTheServiceDisconnects() throws Exception {
        ActivityController<AppActivity> app = start();
        BillingClient.dropConnection();
        idle();
        assertFalse(AndroidGameEngine.billingClientConnected);
        BillingClient.addProduct(PACK, "$0.99");
        // pause().resume() runs onResume, which is expected to reconnect and to query the product
        // added while disconnected.
        app.pause().resume();
        idle();
        assertTrue(AndroidGameEngine.billingClientConnected);
        assertEquals(PACK + "-$0.99", AndroidGameEngine.getIAPProducts());
    }

    /** Buys sku, the stand-in set to let it through; returns the arguments of the success callback. */
    static List<String> buy(String sku) {
        // The client clears the outcome after each flow, so it is set again before every purchase.
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        AndroidGameEngine.purchaseItem(sku);
        idle();
        List<String> all = calls();
        // The newest recorded call is the success callback; splitting at ", " gives its arguments.
        return Arrays.asList(all.get(all.size() - 1).split(", "));
    }
}
