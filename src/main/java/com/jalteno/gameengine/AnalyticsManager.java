/*
 * Starts Firebase Analytics, Leanplum and AppsFlyer from one Application, then exposes static
 * helpers that forward game events to them and copy GameConfig values out. The eager singleton
 * holds the Firebase instance, while the Application, its context and two flags are static. Every
 * tracking helper checks initCompleted and does nothing before init has run, and trackPurchase
 * also swallows any exception. The config getters check no flag and read the GameConfig fields on
 * each call, so they return the defaults until Leanplum delivers server values.
 */
package com.jalteno.gameengine;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.VariablesChangedCallback;
import com.leanplum.messagetemplates.MessageTemplates;
import com.jalteno.config.GameConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {
    /**
     * Created eagerly. trackVirtualCurrencySpend, trackVirtualCurrencyEarn, trackEvent and
     * trackEventWithParam reach its Firebase instance through this field.
     */
    private static final AnalyticsManager ourInstance = new AnalyticsManager();

    /**
     * Static, though init assigns it through this.app. The Leanplum, AppsFlyer and Firebase setup
     * calls all take it.
     */
    private static Application app = null;
    private static Context appContext = null;
    private FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Set only by Leanplum's variables-changed callback. isAdValid uses it to choose between the
     * server-fed validAds and its built-in list.
     */
    private static boolean lpVarsLoaded = false;
    /**
     * Public, and read by NetworkSocketClient, which adds an "I":"FAIL" field to its REQCODE 30
     * packet while this is false.
     */
    public static boolean initCompleted = false;

    public static AnalyticsManager getInstance() {
        return ourInstance;
    }

    /**
     * Sets initCompleted first, so the flag is already true while the SDKs below are still being
     * set up. It then initializes Firebase, Leanplum and AppsFlyer in that order.
     */
    public void init(Application app) {
        initCompleted = true;
        appContext = app.getApplicationContext();
        this.app = app;
        initFirebaseAnalytics();
        initLeanPlum();
        initAppsFlyer();
    }

    private void initFirebaseAnalytics() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
    }
    private void initLeanPlum() {
        Leanplum.setApplicationContext(this.app);

        // Registers GameConfig's @Variable fields, with their current values as defaults. This
        // must come before Leanplum.start so that start can fill them with server values.
        Parser.parseVariablesForClasses(GameConfig.class);


        LeanplumActivityHelper.enableLifecycleCallbacks(this.app);
        if (!GameConfig.isProductionMode()) {
            Leanplum.setAppIdForDevelopmentMode("YOUR_LEANPLUM_APP_ID","YOUR_LEANPLUM_DEV_KEY");
        }
        else {
            Leanplum.setAppIdForProductionMode("YOUR_LEANPLUM_APP_ID","YOUR_LEANPLUM_PROD_KEY");
        }
        MessageTemplates.register(appContext);

        // Each variables update from Leanplum sets lpVarsLoaded, and the flag never goes back to
        // false.
        Leanplum.addVariablesChangedHandler(new VariablesChangedCallback() {
            @Override
            public void variablesChanged() {
                Log.d("leanplum", "Variables updated");
                lpVarsLoaded=true;
            }
        });

        // Start comes last, after the app id, the message templates and the change handler are in
        // place.
        Leanplum.start(this.app);
    }

    private void initAppsFlyer() {
        if (!GameConfig.isProductionMode()) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this.app);
        AppsFlyerLib.getInstance().start(this.app);
    }

    /**
     * usdAmount is parsed before anything is sent, so a value such as "abc" throws into the empty
     * catch and neither SDK gets the event. A value of "4.99" goes to AppsFlyer as af_revenue 4.99
     * and to Leanplum as the value 4.99.
     */
    public static void trackPurchase(String productID, String productName, String usdAmount, String currencyCode) {
        if (!initCompleted) return;
        try {
            // AppsFlyer
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", Double.parseDouble(usdAmount));
            eventValue.put("af_content_type", productName);
            eventValue.put("af_content_id", productID);
            eventValue.put("af_currency", currencyCode);
            AppsFlyerLib.getInstance().logEvent(app, "af_purchase", eventValue);

            // LeanPlum
            Map<String, Object> state = new HashMap<>();
            state.put("Item code", productID);
            // The Leanplum name is always Chips, whatever productName is; productName only reaches
            // AppsFlyer.
            state.put("Name", "Chips");
            Leanplum.track("Purchase", Double.parseDouble(usdAmount), currencyCode, state);
        } catch (Exception ex) {}
    }

    /**
     * Builds a new array from buyInValuesv72 on each call, so the caller may change it freely, and
     * a list that Leanplum later sets on the field shows up in the next call. An empty list gives
     * an empty array. The other array getters below work the same way on their own lists.
     */
    public static int[] getBuyIn() {
        int[] temp = new int[GameConfig.buyInValuesv72.size()];
        for (int i = 0; i < GameConfig.buyInValuesv72.size(); ++i) {
            temp[i] =GameConfig.buyInValuesv72.get(i);
        }

        return temp;
    }

    public static int[] getUnlockLevels() {
        int[] temp = new int[GameConfig.unlockLevelsv72.size()];
        for (int i = 0; i < GameConfig.unlockLevelsv72.size(); ++i) {
            temp[i] = GameConfig.unlockLevelsv72.get(i);
        }
        return temp;
    }

    public static boolean applyLockLevels() {
        return GameConfig.applyLevelLock;
    }

    public static boolean isLeagueOnly() {
        return GameConfig.leagueOnlyGames;
    }

    public static int getInitBalance() {
        return GameConfig.initBalance;
    }

    public static int getFourHourBonus() {
        return GameConfig.fourHourBonus;
    }

    /**
     * Returns the v72 weightage, not betWeightage.
     */
    public static float getBetWeightage() {
        return GameConfig.betWeightagev72;
    }

    public static float getWinWeightage() {
        return GameConfig.winWeightage;
    }

    public static int getMinimumLevelAds() {
        return GameConfig.minLevelForAds;
    }

    public static int getRewardInterval() {
        return GameConfig.rewardAvailableInterval;
    }

    public static int getRewardAmount() {
        return GameConfig.rewardChipsAmount;
    }

    public static int getMinNoOfGameForAds() {
        return GameConfig.minNoOfGameForAds;
    }

    public static int getInBetweenGameForAds() {
        return GameConfig.inBetweenGameForAds;
    }

    public static void trackVirtualCurrencySpend(String virtualCurrencyName, int value) {
        if (initCompleted) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualCurrencyName);
            params.putInt(FirebaseAnalytics.Param.VALUE, value);
            ourInstance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
        }
    }

    public static void trackVirtualCurrencyEarn(String virtualCurrencyName, int value) {
        if (initCompleted) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualCurrencyName);
            params.putInt(FirebaseAnalytics.Param.VALUE, value);
            ourInstance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, params);
        }
    }

    /**
     * Names starting with CLS: go to Firebase only; all other names go to Leanplum as well.
     * Firebase gets an empty parameter bundle in both cases.
     */
    public static void trackEvent(String eventName) {
        if (initCompleted) {
            if (!eventName.startsWith("CLS:")) {
                Leanplum.track(eventName);
            }
            Bundle params = new Bundle();
            ourInstance.mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Sends param to Leanplum as the event info and to Firebase under the key param.
     */
    public static void trackEventWithParam(String eventName, String param) {
        if (initCompleted) {
            Leanplum.track(eventName, param);
            Bundle params = new Bundle();
            params.putString("param", param);
            ourInstance.mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * Makes the same Leanplum call as advanceState, passing the second argument as the state info.
     */
    public static void trackStateWithParam(String stateName, String param) {
        if (initCompleted) {
            Leanplum.advanceTo(stateName, param);
        }
    }

    /**
     * Reports the player's room next to the server's, under the keys playerRoom and serverRoom, to
     * Leanplum only.
     */
    public static void trackRoomIdMismatch(String eventName, int player, int server) {
        if (initCompleted) {

            Map<String, Object> state = new HashMap<>();
            state.put("playerRoom", player);
            state.put("serverRoom", server);
            Leanplum.track(eventName, state);
        }
    }

    public static void advanceState(String stateName, String eventName) {
        if (initCompleted) {
            Leanplum.advanceTo(stateName, eventName);
        }
    }


    /**
     * Sets only the guid user attribute, and does nothing if init has not run.
     */
    public static void setUserId(String userId) {
        if (initCompleted) {
            Map<String,Object> userAttributes = new HashMap<String,Object>(1);
            userAttributes.put("guid", userId);
            Leanplum.setUserAttributes(userAttributes);
        }
    }

    public static int getPrivateFriendBonus() {
        return GameConfig.privateFriendBonus;
    }

    public static int[] getMinGamesForRate() {
        int[] temp = new int[GameConfig.minGamesForRate.size()];
        for (int i = 0; i < GameConfig.minGamesForRate.size(); ++i) {
            temp[i] = GameConfig.minGamesForRate.get(i);
        }

        return temp;
    }

    public static int[] getBotLogicVars() {
        int[] temp = new int[GameConfig.botLogic.size()];
        for (int i = 0; i < GameConfig.botLogic.size(); ++i) {
            temp[i] = GameConfig.botLogic.get(i);
        }

        return temp;
    }

    public static int[] getDailyChallenges() {
        int[] temp = new int[GameConfig.dailyChallenges.size()];
        for (int i = 0; i < GameConfig.dailyChallenges.size(); ++i) {
            temp[i] = GameConfig.dailyChallenges.get(i);
        }

        return temp;
    }

    public static int[] getDailyChallengesBet() {
        int[] temp = new int[GameConfig.dailyChallengesBet.size()];
        for (int i = 0; i < GameConfig.dailyChallengesBet.size(); ++i) {
            temp[i] = GameConfig.dailyChallengesBet.get(i);
        }

        return temp;
    }

    public static int[] getDailyChallengesLevel() {
        int[] temp = new int[GameConfig.dailyChallengesLevel.size()];
        for (int i = 0; i < GameConfig.dailyChallengesLevel.size(); ++i) {
            temp[i] = GameConfig.dailyChallengesLevel.get(i);
        }

        return temp;
    }

    public static int[] getWeeklyChallenges() {
        int[] temp = new int[GameConfig.weeklyChallenges.size()];
        for (int i = 0; i < GameConfig.weeklyChallenges.size(); ++i) {
            temp[i] = GameConfig.weeklyChallenges.get(i);
        }

        return temp;
    }

    public static int[] getWeeklyChallengesLevel() {
        int[] temp = new int[GameConfig.weeklyChallengesLevel.size()];
        for (int i = 0; i < GameConfig.weeklyChallengesLevel.size(); ++i) {
            temp[i] = GameConfig.weeklyChallengesLevel.get(i);
        }

        return temp;
    }

    public static int[] getWeeklyChallengesBet() {
        int[] temp = new int[GameConfig.weeklyChallengesBet.size()];
        for (int i = 0; i < GameConfig.weeklyChallengesBet.size(); ++i) {
            temp[i] = GameConfig.weeklyChallengesBet.get(i);
        }

        return temp;
    }
    /**
     * Compares ignoring case, so Game-Start matches game-start, while a name not in the list, such
     * as game-end, returns false. Until both init and the first variables update have happened, it
     * logs a warning and checks a fixed list equal to the validAds default, so server changes to
     * validAds only apply after that.
     */
    public static boolean isAdValid(String placementName) {
        if (initCompleted && lpVarsLoaded) {
            for (int i = 0; i < GameConfig.validAds.size(); ++i) {
                if (placementName.equalsIgnoreCase(GameConfig.validAds.get(i))) {
                    return true;
                }
            }
        } else {
            Log.w("[leanplum]", " advalid called before vars loaded");
            List<String> defaultValidAds = Arrays.asList("hourlybonus-end","game-start","bonuswheel-start","leavegame","game-end-reward");
            for (int i = 0; i < defaultValidAds.size(); ++i) {
                if (placementName.equalsIgnoreCase(defaultValidAds.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }


}
