/*
 * Robolectric tests of how AnalyticsManager fans calls out: each call is checked in Leanplum's
 * local event store through leanplum(), and in the log lines of FirebaseAnalytics and
 * AppsFlyerLib. Leanplum records arrive later, so those checks poll with await(), while the other
 * logs are read at once. Remote-config getters are compared with GameConfig's defaults.
 * initCompleted is cleared and set again by hand to show that calls made before init are dropped.
 */
package com.jalteno.gameengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalteno.config.GameConfig;
import com.leanplum.internal.LeanplumEvents;
import com.leanplum.internal.LeanplumInternal;
import com.leanplum.internal.VarCache;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnalyticsTest extends AppTest {
    @Before
    public void startApp() {
        // AppTest's newProcess has already reset the engine's static state, so every test here
        // begins from a fresh launch.
        start();
    }

    @Test
    public void eventsGoToLeanplumAndFirebase() throws Exception {
        // An event with this name is expected in Firebase's log but never in Leanplum's store.
        AnalyticsManager.trackEvent("CLS:crash");
        AnalyticsManager.trackEvent("lobby-open");
        AnalyticsManager.trackEventWithParam("table-join", "500");
        AnalyticsManager.trackStateWithParam("Lobby", "p1");
        AnalyticsManager.advanceState("Table", "sat");
        // The two room ids become JSON params of the event, playerRoom 3 and serverRoom 4.
        AnalyticsManager.trackRoomIdMismatch("room-mismatch", 3, 4);
        // Polls only for the last tracked event; the checks below read the earlier events without
        // waiting.
        await(() -> leanplum("track", "event", "room-mismatch").size() == 1);
        String rooms = (String) leanplum("track", "event", "room-mismatch").get(0).get("params");
        assertTrue(rooms.contains("\"playerRoom\":3") && rooms.contains("\"serverRoom\":4"));
        assertEquals(Collections.emptyList(), leanplum("track", "event", "CLS:crash"));
        assertEquals(1, leanplum("track", "event", "lobby-open").size());
        // The event's param is stored under info in Leanplum; Firebase logs it as param.
        assertEquals("500", leanplum("track", "event", "table-join").get(0).get("info"));
        assertEquals("p1", leanplum("advance", "state", "Lobby").get(0).get("info"));
        assertEquals("sat", leanplum("advance", "state", "Table").get(0).get("info"));
        // Firebase gets only the three trackEvent and trackEventWithParam calls, in call order,
        // not the state calls or the room mismatch.
        assertEquals(Arrays.asList("logEvent CLS:crash {}", "logEvent lobby-open {}", "logEvent table-join {param=500}"),
                log("FirebaseAnalytics"));
    }

    @Test
    public void purchaseGoesToAppsFlyerAndLeanplumUnlessTheAmountIsNotANumber() throws Exception {
        // An amount that is not a number, such as abc, is expected to drop the whole purchase,
        // both for Leanplum and for AppsFlyer.
        AnalyticsManager.trackPurchase("pack9", "Chips pack", "abc", "USD");
        AnalyticsManager.trackPurchase("pack1", "Chips pack", "4.99", "USD");
        await(() -> !leanplum("track", "event", "Purchase").isEmpty());
        List<Map<String, Object>> purchases = leanplum("track", "event", "Purchase");
        assertEquals(1, purchases.size());
        // The amount is stored as value and the currency as info, giving "4.99 USD".
        assertEquals("4.99 USD", purchases.get(0).get("value") + " " + purchases.get(0).get("info"));
        String params = (String) purchases.get(0).get("params");
        // Name holds only the first word of the product name: Chips from "Chips pack".
        assertTrue(params.contains("\"Item code\":\"pack1\"") && params.contains("\"Name\":\"Chips\""));
        // Entry 0 of AppsFlyerLib's log is its start message, so the purchase is entry 1; the abc
        // purchase added nothing, which the size of 2 confirms.
        assertEquals("logEvent af_purchase {af_content_id=pack1, af_content_type=Chips pack, af_currency=USD, af_revenue=4.99}",
                log("AppsFlyerLib").get(1));
        assertEquals(2, log("AppsFlyerLib").size());
    }

    @Test
    public void virtualCurrencyGoesToFirebase() {
        // Each amount is logged as value beside virtual_currency_name, and nothing else reached
        // Firebase's log in this test.
        AnalyticsManager.trackVirtualCurrencySpend("chips", 100);
        AnalyticsManager.trackVirtualCurrencyEarn("gems", 5);
        assertEquals(Arrays.asList("logEvent spend_virtual_currency {value=100, virtual_currency_name=chips}",
                "logEvent earn_virtual_currency {value=5, virtual_currency_name=gems}"), log("FirebaseAnalytics"));
    }

    @Test
    public void userIdsBecomeLeanplumsGuidAttribute() throws Exception {
        AnalyticsManager.setUserId("u-1");
        AndroidGameEngine.setUserId("g-2");
        // Both setUserId methods end as a Leanplum guid attribute; waiting for the second lets the
        // first be counted without waiting.
        await(() -> leanplum("setUserAttributes", "userAttributes", "{\"guid\":\"g-2\"}").size() == 1);
        assertEquals(1, leanplum("setUserAttributes", "userAttributes", "{\"guid\":\"u-1\"}").size());
    }

    @Test
    public void remoteConfigGettersReturnGameConfigAndFreshArrays() {
        int[] buyIn = AnalyticsManager.getBuyIn();
        assertArrayEquals(ints(GameConfig.buyInValuesv72), buyIn);
        // Writing into the returned array and reading again shows that each call builds a new
        // array and shares nothing with GameConfig.
        buyIn[0] = -1;
        assertArrayEquals(ints(GameConfig.buyInValuesv72), AnalyticsManager.getBuyIn());
        assertArrayEquals(ints(GameConfig.unlockLevelsv72), AnalyticsManager.getUnlockLevels());
        assertArrayEquals(ints(GameConfig.minGamesForRate), AnalyticsManager.getMinGamesForRate());
        assertArrayEquals(ints(GameConfig.botLogic), AnalyticsManager.getBotLogicVars());
        assertArrayEquals(ints(GameConfig.dailyChallenges), AnalyticsManager.getDailyChallenges());
        assertArrayEquals(ints(GameConfig.dailyChallengesBet), AnalyticsManager.getDailyChallengesBet());
        assertArrayEquals(ints(GameConfig.dailyChallengesLevel), AnalyticsManager.getDailyChallengesLevel());
        assertArrayEquals(ints(GameConfig.weeklyChallenges), AnalyticsManager.getWeeklyChallenges());
        assertArrayEquals(ints(GameConfig.weeklyChallengesBet), AnalyticsManager.getWeeklyChallengesBet());
        assertArrayEquals(ints(GameConfig.weeklyChallengesLevel), AnalyticsManager.getWeeklyChallengesLevel());
        // The scalar getters are compared as one list with GameConfig's fields, in the same order.
        assertEquals(Arrays.asList(GameConfig.applyLevelLock, GameConfig.leagueOnlyGames, GameConfig.initBalance,
                        GameConfig.fourHourBonus, GameConfig.betWeightagev72, GameConfig.winWeightage,
                        GameConfig.minLevelForAds, GameConfig.rewardAvailableInterval, GameConfig.rewardChipsAmount,
                        GameConfig.minNoOfGameForAds, GameConfig.inBetweenGameForAds, GameConfig.privateFriendBonus),
                Arrays.asList(AnalyticsManager.applyLockLevels(), AnalyticsManager.isLeagueOnly(),
                        AnalyticsManager.getInitBalance(), AnalyticsManager.getFourHourBonus(),
                        AnalyticsManager.getBetWeightage(), AnalyticsManager.getWinWeightage(),
                        AnalyticsManager.getMinimumLevelAds(), AnalyticsManager.getRewardInterval(),
                        AnalyticsManager.getRewardAmount(), AnalyticsManager.getMinNoOfGameForAds(),
                        AnalyticsManager.getInBetweenGameForAds(), AnalyticsManager.getPrivateFriendBonus()));
    }

    @Test
    public void adPlacementsAreCheckedAgainstLeanplumsListOnceItArrives() {
        // Before any server variables, the default placements apply: Game-Start is valid and
        // shop-open is not.
        assertTrue(AnalyticsManager.isAdValid("Game-Start"));
        assertFalse(AnalyticsManager.isAdValid("shop-open"));
        // Stands in for Leanplum's start answer, which would bring the server's variables.
        LeanplumInternal.setHasStarted(true);
        // The finally block clears the started flag even if applying the diff throws, since
        // Leanplum's static state outlives this test.
        try {
            // The diff sets element [0] of validAds to shop-open.
            Map<String, Object> diffs = Collections.singletonMap("validAds", Collections.singletonMap("[0]", "shop-open"));
            VarCache.applyVariableDiffs(diffs, null, null, null, null, null, null);
            // Runs any callbacks the diff posted to the main looper, so AnalyticsManager holds the
            // new list before the asserts.
            idle();
        } finally {
            LeanplumInternal.setHasStarted(false);
        }
        // The check ignores case: SHOP-OPEN matches shop-open.
        assertTrue(AnalyticsManager.isAdValid("SHOP-OPEN"));
        assertFalse(AnalyticsManager.isAdValid("hourlybonus-end"));
    }

    @Test
    public void callsBeforeInitAreDropped() throws Exception {
        // initCompleted is a plain static field; while it is false every call below is expected to
        // be dropped.
        AnalyticsManager.initCompleted = false;
        AnalyticsManager.trackEvent("early");
        AnalyticsManager.trackEventWithParam("early", "x");
        AnalyticsManager.trackStateWithParam("early", "x");
        AnalyticsManager.advanceState("early", "x");
        AnalyticsManager.trackRoomIdMismatch("early", 1, 2);
        AnalyticsManager.trackPurchase("early", "early", "1.00", "USD");
        AnalyticsManager.trackVirtualCurrencyEarn("early", 1);
        AnalyticsManager.setUserId("early");
        AnalyticsManager.initCompleted = true;
        AnalyticsManager.trackEvent("late");
        await(() -> leanplum("track", "event", "late").size() == 1);
        // No stored Leanplum record mentions early, Firebase saw only late, and AppsFlyer's one
        // entry is its start message, so the early purchase was dropped too.
        assertFalse(LeanplumEvents.all().toString().contains("early"));
        assertEquals(Collections.singletonList("logEvent late {}"), log("FirebaseAnalytics"));
        assertEquals(1, log("AppsFlyerLib").size());
    }

    /**
     * Unboxes a GameConfig list into an int array for assertArrayEquals; a null element would
     * throw NullPointerException.
     */
    static int[] ints(List<Integer> values) {
        return values.stream().mapToInt(Integer::intValue).toArray();
    }
}
