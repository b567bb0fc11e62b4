/*
 * Robolectric tests of the engine's ad calls, made through static AndroidGameEngine methods and
 * checked against the StandInAd log and the native calls recorded by calls(). The tests expect
 * zone "-1" to be a rewarded ad that loads again after it plays, and zones 0 to 3 to be
 * interstitials that load on demand and empty their zone when shown. isAvailable, cacheAdUnit and
 * show made before start() only log a refusal.
 */
package com.jalteno.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.StandInAd;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class AdsTest extends AppTest {
    @Test
    public void rewardedAdPlaysRewardsAndLoadsAgain() throws Exception {
        start();
        assertTrue(AndroidGameEngine.isAvailable("-1"));
        AndroidGameEngine.show("-1");
        idle();
        assertEquals(Arrays.asList("rewardAdConsumed()", "adUnitDismissed(-1)"), calls());
        // Two RewardedAd loads: one from start() and one after the dismissal, which is why the
        // zone is available again below.
        assertEquals(2, log("StandInAd").stream().filter(m -> m.startsWith("load RewardedAd")).count());
        assertTrue(AndroidGameEngine.isAvailable("-1"));
    }

    @Test
    public void interstitialsLoadPlayAndEmptyTheirZone() throws Exception {
        start();
        for (int zone = 0; zone <= 3; zone++) {
            String z = String.valueOf(zone);
            AndroidGameEngine.cacheAdUnit(z);
            idle();
            // Zone n loads the unit named with n + 1, e.g. zone 0 loads YOUR_AD_UNIT_ID_1.
            assertTrue(log("StandInAd").contains("load InterstitialAd YOUR_AD_UNIT_ID_" + (zone + 1)));
            assertTrue(AndroidGameEngine.isAvailable(z));
            AndroidGameEngine.show(z);
            idle();
            // calls() accumulates across the loop, so index zone holds this pass's dismissal.
            assertEquals("adUnitDismissed(" + zone + ")", calls().get(zone));
            assertFalse(AndroidGameEngine.isAvailable(z));
        }
    }

    @Test
    public void adsNeedInitAFilledLoadAndAKnownZone() throws Exception {
        assertFalse(AndroidGameEngine.isAvailable("-1"));
        AndroidGameEngine.cacheAdUnit("1");
        AndroidGameEngine.show("1");
        assertEquals(Arrays.asList("[admob] isAvailable before init", "[admob] Attempt to cache before init",
                "[admob] Attempt to show before init"), log("AndroidGameEngine"));

        start();
        // failNextLoad makes the next load fail: zone 2 stays unavailable although a load was
        // attempted and logged, and zone 7 is not a known zone.
        StandInAd.failNextLoad();
        AndroidGameEngine.cacheAdUnit("2");
        AndroidGameEngine.cacheAdUnit("7");
        idle();
        assertFalse(AndroidGameEngine.isAvailable("2"));
        assertTrue(log("StandInAd").contains("load InterstitialAd ca-app-pub-3940256099942544/1033173712"));
        assertFalse(AndroidGameEngine.isAvailable("7"));
        // Zone 0 was never cached in this test, so showing it reaches the native side with
        // nothing.
        AndroidGameEngine.show("0");
        idle();
        assertEquals(Collections.emptyList(), calls());
    }
}
