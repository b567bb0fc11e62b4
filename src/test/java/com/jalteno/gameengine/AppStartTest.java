/*
 * Checks that launching AppActivity starts Leanplum with its variables, AppsFlyer once, the
 * billing client with its product query, and the rewarded ad.
 */
package com.jalteno.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.leanplum.internal.VarCache;

import org.junit.Test;

public class AppStartTest extends AppTest {
    @Test
    public void startStartsAnalyticsBillingAndAds() throws Exception {
        // Expected true before start(), because Robolectric has already created GameApplication.
        assertTrue(AnalyticsManager.initCompleted);
        start();
        assertNotNull(VarCache.getVariable("buyInValuesv72"));
        await(() -> !leanplum("start", "devMode", "false").isEmpty());
        assertEquals(1, log("AppsFlyerLib").stream().filter(m -> m.startsWith("started")).count());
        assertTrue(AndroidGameEngine.billingClientConnected);
        // Entry 0 is the connected message that startConnection logs, so entry 1 is the product
        // query.
        assertTrue(log("BillingClient").get(1).startsWith("querySkuDetailsAsync"));
        assertTrue(AndroidGameEngine.isAvailable("-1"));
    }
}
