/*
 * Holds the defaults that AnalyticsManager reads at call time. The @Variable fields are registered
 * with Leanplum before it starts, after which server values can replace them, while the plain
 * static and final fields are read as written. NetworkSocketClient.connectSocket reads the
 * connection target on each call, and isProductionMode picks the Leanplum and AppsFlyer mode in
 * AnalyticsManager.
 */
package com.jalteno.config;

import com.leanplum.annotations.Variable;

import java.util.Arrays;
import java.util.List;

// Default values of the Leanplum variables; the server may override them.
public class GameConfig {
    /**
     * Always returns true, so AnalyticsManager always takes its production Leanplum branch and
     * never turns on AppsFlyer debug logging.
     */
    public static boolean isProductionMode() {
        return true;
    }

    // The game server that NetworkSocketClient connects to: this machine, the stand-in server's port.
    public static String serverHost = "127.0.0.1";
    public static int serverPort = 9000;

    public static final List<String> iapPackageNames = Arrays.asList(
                "com.gariagames.rummy500.pack1"
                , "com.gariagames.rummy500.pack2"
                , "com.gariagames.rummy500.pack3"
                , "com.gariagames.rummy500.pack4"
                , "com.gariagames.rummy500.pack5"
                , "com.gariagames.rummy500.pack6"
                , "com.gariagames.rummy500.pack7"
                , "com.gariagames.rummy500.noads"

            );

    public static final List<String> adUnitIds = Arrays.asList(
            "YOUR_AD_UNIT_ID_1"
            , "YOUR_AD_UNIT_ID_2"
            , "YOUR_AD_UNIT_ID_3"
            , "YOUR_AD_UNIT_ID_4"
            );
    public static final List<String> extraAdUnitIds = Arrays.asList(
             "YOUR_AD_UNIT_ID_5"
            );

    @Variable public static String welcomeMessage = "Welcome!";

    @Variable public static List<Integer> buyInValues = Arrays.asList(100, 250, 500, 1000, 2500,5000);
    @Variable public static List<Integer> unlockLevels = Arrays.asList(1,1,2,8,13,20);
    /**
     * AnalyticsManager.getBuyIn and getUnlockLevels copy this list and unlockLevelsv72 into
     * separate int arrays. Both lists hold ten entries here, so the arrays line up by index: for
     * example, entry 3 is 1000 in one and 10 in the other.
     */
    @Variable public static List<Integer> buyInValuesv72 = Arrays.asList(100,250, 500,1000, 2500,5000,10000,25000,50000,100000);
    @Variable public static List<Integer> unlockLevelsv72 = Arrays.asList(1,1,3,10,20,40,80,150,250,500);
    @Variable public static boolean applyLevelLock = true;
    @Variable public static int initBalance = 2500;
    @Variable public static int fourHourBonus = 250;
    @Variable public static float betWeightage =  0.3f;
    /**
     * getBetWeightage returns this field, not betWeightage.
     */
    @Variable public static float betWeightagev72 =  1.0f;
    @Variable public static float winWeightage =  0.5f;
    @Variable public static int minLevelForAds  = 0;
    @Variable public static int minNoOfGameForAds  = 1;
    @Variable public static int inBetweenGameForAds  = 3;
    @Variable public static int rewardAvailableInterval  = 360;
    @Variable public static int rewardChipsAmount  = 100;
    @Variable public static int privateFriendBonus  = 2000;
    @Variable public static boolean leagueOnlyGames  = false;
    @Variable public static int shareMessageId  = 1;
    @Variable public static List<Integer> minGamesForRate = Arrays.asList(10,25,50);
    /**
     * isAdValid matches placement names against this list ignoring case. Until Leanplum reports
     * that variables changed, it falls back to its own fixed copy of these five names, so an edit
     * here has no effect in that window unless it is repeated there.
     */
    @Variable public static List<String> validAds = Arrays.asList("hourlybonus-end","game-start","bonuswheel-start","leavegame","game-end-reward");
    @Variable public static List<Integer> botLogic = Arrays.asList(30,17,7);

    /**
     * The three daily lists each hold 17 entries and are handed out by separate AnalyticsManager
     * getters, so they stay aligned by index only if all three grow or shrink together.
     */
    @Variable public static List<Integer> dailyChallenges = Arrays.asList(  16 ,10 , 10 ,10 ,10 ,10 ,10 ,10 ,10 ,25 ,25 ,25,25,25,25,25,25);
    @Variable public static List<Integer> dailyChallengesLevel = Arrays.asList(0,3,5,7,9,11,14,17,20,4,6,8,10,12,15,18,22);
    @Variable public static List<Integer> dailyChallengesBet = Arrays.asList(0,100,500,1000,2500,5000,10000,25000,50000,100,500,1000,2500,5000,10000,25000,50000);

    /**
     * The weekly lists likewise hold 13 entries each.
     */
    @Variable public static List<Integer> weeklyChallenges = Arrays.asList( 0 ,10 , 10, 25, 25, 50, 50, 10, 10, 25, 25, 50, 50 );
    @Variable public static List<Integer> weeklyChallengesLevel = Arrays.asList(0,5,7,10,15,20,25,5,7,10,15,20,25);
    @Variable public static List<Integer> weeklyChallengesBet = Arrays.asList(0,100,500,100,500,250,500,100,500,100,500,250,500);

}
