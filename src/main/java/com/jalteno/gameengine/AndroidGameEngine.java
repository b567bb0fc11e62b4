/*
 * Connects a native game to Android services through one shared singleton whose state lives mostly
 * in static fields. It covers Play Billing purchases, AdMob rewarded and interstitial ads, in-app
 * review, sharing, the device ID, a GUID kept in shared preferences and a Leanplum user attribute.
 * init must run first: it stores the activity and application context that the ad, billing, toast
 * and share methods read, builds the billing client, starts connecting and starts AdMob. Results
 * go back to the game through native methods for ad dismissals, earned rewards, purchase outcomes
 * and connectivity changes. Ad zones are numeric strings: -1 selects the rewarded ad and 0 to 3
 * select four interstitial slots, each cached in its own field until it is shown.
 */
package com.jalteno.gameengine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.leanplum.Leanplum;
import com.jalteno.config.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class AndroidGameEngine 
{
	/**
	 * Eager singleton. Apart from logAppender, all state is static, so every caller shares one
	 * billing connection and one set of cached ads.
	 */
	private static final AndroidGameEngine instance = new AndroidGameEngine();
	
	/**
	 * Broadcast action that init listens for, so the game hears each connectivity change.
	 */
	static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * True from a successful billing setup until the service disconnects. purchaseItem and
	 * checkPastPurchases do nothing while it is false.
	 */
	public static boolean billingClientConnected = false;

	private static BillingClient billingClient = null;
	/**
	 * Blocks a second startConnection while one is in flight. It is cleared in
	 * onBillingSetupFinished whatever the result, so a failed setup can be retried by the next
	 * onResume or getIAPProducts call.
	 */
	private static boolean billingClientConnectStarted = false;

	private static Activity activity;
	private static Context appContext;
    /**
     * Null until setIAPProducts runs. While it is null, getIAPProducts returns an empty string and
     * purchaseItem shows the connection-trouble toast.
     */
    private static List<SkuDetails> iapSKUs;
	private static boolean checkPastPurchasesCompleted = false;
    /**
     * Limits the "waiting for confirmation" toast to one showing until a purchase resolves to
     * PURCHASED or UNSPECIFIED_STATE.
     */
    private static boolean pendingPurchaseNotificationDisplayed = false;

	/**
	 * Set by purchaseItem from whether the requested SKU contains "noads". It is set before the
	 * billing flow runs, so it reflects the last attempt, not a completed purchase.
	 */
	public static boolean noadspurchase = false;
	
    private String logAppender = "[game-engine] ";

    private static ReviewManager manager;
	private static ReviewInfo reviewInfo;

    private static String userDeviceID;

	private static final String TAG = "AndroidGameEngine";

	/**
	 * Set only in the AdMob initialization callback. Until then, cache and show calls log a
	 * warning and isAvailable reports false.
	 */
	private static boolean admobInitComplete = false;

	/**
	 * A null slot means no ad is ready for that zone. Slots are filled by load callbacks and
	 * cleared when an ad fails to load, is dismissed or fails to show.
	 */
	private static RewardedAd mRewardedAd;
	private static InterstitialAd mInterstitialAdBonusWheelStart;
	private static InterstitialAd mInterstitialAdHourlyBonus;
	private static InterstitialAd mInterstitialAdGameStart;
	private static InterstitialAd mInterstitialAdLeaveGame;

	public static AndroidGameEngine getInstance()
	{                
		return instance;
	}


	/**
	 * Order matters: the activity and context must be stored before the billing client is built
	 * and before any ad or toast call uses them.
	 */
	public void init(Activity gameActivity)
	{
		activity = gameActivity;
		appContext = activity.getApplicationContext();

		// enablePendingPurchases lets the billing library report purchases in the pending state,
		// which handlePurchase handles.
		billingClient = BillingClient.newBuilder(appContext)
				.setListener(new BillingResponseListener())
				.enablePendingPurchases()
				.build();

		startBillingConnection();
		initAdmob();

		// Reports to the game whether the active network is connected each time connectivity changes.
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getActiveNetworkInfo returns null when there is no network, and that case is
				// reported as offline.
				NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				checkInternetCall(network != null && network.isConnected());
			}
		}, new IntentFilter(ACTION));
	}

	public void onResume()
	{
		// Reconnects if the service dropped while paused. The call does nothing when already
		// connected or while a connection attempt is running.
		startBillingConnection();
	}

	public void onPause()
	{

	}

	public static void initAdmob()
	{
		MobileAds.initialize(appContext, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				for (String adapterClass : statusMap.keySet()) {
					//Statuses are NOT_READY, INITIALIZING & READY
					Log.d(TAG, "[admob][adapters] " + adapterClass + ": " + statusMap.get(adapterClass).getInitializationState() + "> " + statusMap.get(adapterClass).getDescription());
				}
				admobInitComplete = true;
				// Preloads the rewarded ad as soon as AdMob is ready. cacheRewardedAdUnit ignores
				// the -1 it is given.
				cacheRewardedAdUnit(-1);

			}
		});
	}


	/**
	 * The zone argument is not read. One rewarded ad unit is used: the first extra ID from
	 * GameConfig in production, otherwise the built-in one.
	 */
	public static void cacheRewardedAdUnit(int zone)
	{
		if(admobInitComplete)
		{
			// The load is posted to the UI thread, so this method can be called from the game's
			// own thread.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String adUnitId = "ca-app-pub-3940256099942544/5224354917";
					if(GameConfig.isProductionMode()) adUnitId = GameConfig.extraAdUnitIds.get(0);
					RewardedAd.load(appContext, adUnitId,
							new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
								@Override
								public void onAdLoaded(RewardedAd rewardedAd) {
									if (rewardedAd != null) {
										mRewardedAd = rewardedAd;
										Log.d(TAG, "[admob] REWARDED Ad loaded.");
									}
								}

								@Override
								public void onAdFailedToLoad(LoadAdError loadError) {
									if (loadError != null) {
										Log.d(TAG, "[admob] Load Failed. Reason:" + loadError.toString());
									}
									// Clearing the slot on failure makes isAvailable("-1") report
									// false until a later load succeeds.
									mRewardedAd = null;
								}
							});
				}
			});
		}
		else
		{
			Log.w(TAG, "[admob] Attempt to cache before init");
		}
	}

	// Zones: -1 rewarded, 0 leave game, 1 game start, 2 bonus wheel start, 3 hourly bonus
	public static void cacheAdUnit(String zone)
	{
		if(admobInitComplete)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AdRequest adRequest = new AdRequest.Builder().build();

					// A zone that is not an integer throws NumberFormatException inside the posted
					// runnable, not in the caller.
					final int index = Integer.parseInt(zone);
					String adUnitId = "ca-app-pub-3940256099942544/1033173712";
					if(GameConfig.isProductionMode())
					{
						// An index past the end of the configured list keeps the default ID. For
						// example, with three production IDs configured, zone "3" loads the
						// default unit.
						if(index < GameConfig.adUnitIds.size())
						{
							adUnitId = GameConfig.adUnitIds.get(index);
						}
					}

					InterstitialAd.load(appContext, adUnitId, adRequest,
							new InterstitialAdLoadCallback() {
								@Override
								public void onAdLoaded(InterstitialAd interstitialAd) {
									if (interstitialAd != null) {
										String adUnit = "";
										// The captured index picks the slot. For an index outside
										// 0 to 3, the loaded ad is stored nowhere and is logged
										// with an empty unit name.
										switch (index) {
											case 1:
												mInterstitialAdGameStart = interstitialAd;
												adUnit = "AD_UNIT_GAME_START";
												break;
											case 2:
												mInterstitialAdBonusWheelStart = interstitialAd;
												adUnit = "AD_UNIT_BONUSWHEEL_START";
												break;
											case 0:
												mInterstitialAdLeaveGame = interstitialAd;
												adUnit = "AD_UNIT_LEAVE_GAME";
												break;
											case 3:
												mInterstitialAdHourlyBonus = interstitialAd;
												adUnit = "AD_UNIT_HOURLYBONUS_START";
												break;
										}
										Log.i(TAG, "[admob] loaded: " + adUnit);
									}
								}

								@Override
								public void onAdFailedToLoad(LoadAdError loadAdError) {
									String error = "";
									if (loadAdError != null) {
										error = loadAdError.toString();
									}
									String adUnit = "";
									// Clearing the slot on failure makes isAvailable report false
									// for that zone until a later load succeeds.
									switch (index) {
										case 1:
											mInterstitialAdGameStart = null;
											adUnit = "AD_UNIT_GAME_START";
											break;
										case 2:
											mInterstitialAdBonusWheelStart = null;
											adUnit = "AD_UNIT_BONUSWHEEL_START";
											break;
										case 0:
											mInterstitialAdLeaveGame = null;
											adUnit = "AD_UNIT_LEAVE_GAME";
											break;
										case 3:
											mInterstitialAdHourlyBonus = null;
											adUnit = "AD_UNIT_HOURLYBONUS_START";
											break;
									}
									Log.i(TAG, "[admob] failed to load : " + adUnit + " Reason: " + error);
								}
							});
				}
			});
		}
		else
		{
			Log.w(TAG, "[admob] Attempt to cache before init");
		}
	}

	/**
	 * Reports whether a loaded ad is waiting in the given zone. Unknown zones report false. It
	 * parses the zone on the caller's thread, so a non-numeric string throws here.
	 */
	public static boolean isAvailable(String zone)
	{
		boolean available = false;
		if(admobInitComplete)
		{
			int index = Integer.parseInt(zone);
			switch (index) {
				case 1:
					if (mInterstitialAdGameStart != null) available = true;
					break;
				case 2:
					if (mInterstitialAdBonusWheelStart != null) available = true;
					break;
				case 0:
					if (mInterstitialAdLeaveGame != null) available = true;
					break;
				case 3:
					if (mInterstitialAdHourlyBonus != null) available = true;
					break;
				case -1:
					if (mRewardedAd != null) available = true;
					break;
			}
		}
		else
		{
			Log.w(TAG, "[admob] isAvailable before init");
		}
		return available;
	}

	public static int getAndroidAPILevel()
	{
		return Build.VERSION.SDK_INT;
	} 

	/**
	 * Implemented by the game's native code. rewardAdConsumed fires when a reward is earned, and
	 * adUnitDismissed fires with the zone index when a shown ad closes or fails to show.
	 */
	public static native void rewardAdConsumed();
	public static native void adUnitDismissed(int adUnitIndex);

	public static void onFbAdComplete(boolean success)
	{

	}

	/**
	 * Each ad is used once: its slot is cleared on dismissal or show failure, and
	 * adUnitDismissed(index) tells the game. Only the rewarded zone reloads itself. Interstitial
	 * zones need cacheAdUnit again. If the slot is empty, nothing is shown and the game gets no
	 * callback.
	 */
	public static void show(String zone)
	{
		if(admobInitComplete)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					final int index = Integer.parseInt(zone);
					switch(index) {
						case -1:
							if (mRewardedAd != null) {
								// The callback is attached before show() so that dismissal and
								// show-failure events are caught.
								mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdClicked() {
										Log.d(TAG, "[admob] Ad was clicked.");
									}

									@Override
									public void onAdDismissedFullScreenContent() {
										Log.d(TAG, "[admob] Ad dismissed fullscreen content.");
										mRewardedAd = null;
										adUnitDismissed(index);
										// Starts loading the next rewarded ad right away, so one
										// is usually ready for the next request.
										cacheRewardedAdUnit(index);
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										Log.e(TAG, "[admob] Ad failed to show fullscreen content.");
										mRewardedAd = null;
										adUnitDismissed(index);
										cacheRewardedAdUnit(index);
									}

									@Override
									public void onAdImpression() {
										Log.d(TAG, "[admob] Ad recorded an impression.");
									}

									@Override
									public void onAdShowedFullScreenContent() {
										Log.d(TAG, "[admob] Ad showed fullscreen content.");
									}
								});
								// The reward callback is separate from the dismissal callback, so
								// the game can receive both rewardAdConsumed and
								// adUnitDismissed(-1) for one showing.
								mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
									@Override
									public void onUserEarnedReward(RewardItem rewardItem) {
										Log.d(TAG, "[admob] REWARDED: EARNED");
										rewardAdConsumed();
									}
								});
							}
							break;
						case 2:
							if(mInterstitialAdBonusWheelStart != null)
							{
								mInterstitialAdBonusWheelStart.setFullScreenContentCallback(new FullScreenContentCallback(){
									@Override
									public void onAdClicked() {
										Log.d(TAG, "[admob] Ad was clicked.");
									}

									@Override
									public void onAdDismissedFullScreenContent() {
										Log.d(TAG, "[admob] Ad dismissed fullscreen content.");
										mInterstitialAdBonusWheelStart = null;
										adUnitDismissed(index);
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										Log.e(TAG, "[admob] Ad failed to show fullscreen content.");
										mInterstitialAdBonusWheelStart = null;
										adUnitDismissed(index);
									}

									@Override
									public void onAdImpression() {
										Log.d(TAG, "[admob] Ad recorded an impression.");
									}

									@Override
									public void onAdShowedFullScreenContent() {
										Log.d(TAG, "[admob] Ad showed fullscreen content.");
									}
								});
								mInterstitialAdBonusWheelStart.show(activity);
							}
							break;
						case 0:
							if(mInterstitialAdLeaveGame != null)
							{
								mInterstitialAdLeaveGame.setFullScreenContentCallback(new FullScreenContentCallback(){
									@Override
									public void onAdClicked() {
										Log.d(TAG, "[admob] Ad was clicked.");
									}

									@Override
									public void onAdDismissedFullScreenContent() {
										Log.d(TAG, "[admob] Ad dismissed fullscreen content.");
										mInterstitialAdLeaveGame = null;
										adUnitDismissed(index);
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										Log.e(TAG, "[admob] Ad failed to show fullscreen content.");
										mInterstitialAdLeaveGame = null;
										adUnitDismissed(index);
									}

									@Override
									public void onAdImpression() {
										Log.d(TAG, "[admob] Ad recorded an impression.");
									}

									@Override
									public void onAdShowedFullScreenContent() {
										Log.d(TAG, "[admob] Ad showed fullscreen content.");
									}
								});
								mInterstitialAdLeaveGame.show(activity);
							}
							break;
						case 1:
							if(mInterstitialAdGameStart != null)
							{
								mInterstitialAdGameStart.setFullScreenContentCallback(new FullScreenContentCallback(){
									@Override
									public void onAdClicked() {
										Log.d(TAG, "[admob] Ad was clicked.");
									}

									@Override
									public void onAdDismissedFullScreenContent() {
										Log.d(TAG, "[admob] Ad dismissed fullscreen content.");
										mInterstitialAdGameStart = null;
										adUnitDismissed(index);
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										Log.e(TAG, "[admob] Ad failed to show fullscreen content.");
										mInterstitialAdGameStart = null;
										adUnitDismissed(index);
									}

									@Override
									public void onAdImpression() {
										Log.d(TAG, "[admob] Ad recorded an impression.");
									}

									@Override
									public void onAdShowedFullScreenContent() {
										Log.d(TAG, "[admob] Ad showed fullscreen content.");
									}
								});
								mInterstitialAdGameStart.show(activity);
							}
							break;
						case 3:
							if(mInterstitialAdHourlyBonus != null)
							{
								mInterstitialAdHourlyBonus.setFullScreenContentCallback(new FullScreenContentCallback(){
									@Override
									public void onAdClicked() {
										Log.d(TAG, "[admob] Ad was clicked.");
									}

									@Override
									public void onAdDismissedFullScreenContent() {
										Log.d(TAG, "[admob] Ad dismissed fullscreen content.");
										mInterstitialAdHourlyBonus = null;
										adUnitDismissed(index);
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										Log.e(TAG, "[admob] Ad failed to show fullscreen content.");
										mInterstitialAdHourlyBonus = null;
										adUnitDismissed(index);
									}

									@Override
									public void onAdImpression() {
										Log.d(TAG, "[admob] Ad recorded an impression.");
									}

									@Override
									public void onAdShowedFullScreenContent() {
										Log.d(TAG, "[admob] Ad showed fullscreen content.");
									}
								});
								mInterstitialAdHourlyBonus.show(activity);
							}
							break;
					}
				}
			});
		}
		else
		{
			Log.w(TAG, "[admob] Attempt to show before init");
		}
	}


	public void getUserDeviceID()
	{
		// Stores the Android ID. getUserAndroidDeviceID returns null until this method has run.
		userDeviceID = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d(TAG, logAppender + "DeviceID: " + userDeviceID);
	}

	public static String getUserAndroidDeviceID()
	{
		return userDeviceID;
	}
	
    public String readGUID() 
    {
        // Uses the same preferences file and key as writeGuid, and returns an empty string when no
        // GUID has been stored.
        SharedPreferences settings = appContext.getSharedPreferences("Cocos2dxActivity", Context.MODE_PRIVATE);
        String guid = settings.getString("native_guid", "");
        Log.d(TAG, logAppender + "[sharedprefs] read guid: " + guid);
        return guid;
    }

	public void writeGuid(String guid)
	{
        SharedPreferences settings = appContext.getSharedPreferences("Cocos2dxActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("native_guid", guid);   
		// commit writes synchronously, so a readGUID call right after this sees the new value.
		editor.commit();
        Log.d(TAG, logAppender + "[sharedprefs] write guid: " + guid);
	}

	//----------------------------------------------------------------
    //                     In App Purchases
    public static void startBillingConnection()
    {
		// Connects only when init has built a client, no connection exists and no attempt is
		// pending.
		if(billingClient != null && !billingClientConnected && !billingClientConnectStarted) {
			billingClientConnectStarted = true;
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					// Cleared before the result is checked, so both success and failure allow a
					// new attempt.
					billingClientConnectStarted = false;

					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						billingClientConnected = true;

						// Copies the configured product IDs and queries their in-app details. The
						// answer is delivered to a new BillingResponseListener.
						List<String> skuList = new ArrayList<> ();
						for (String name : GameConfig.iapPackageNames)
						{
							skuList.add(name);
						}
						SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
						params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
						billingClient.querySkuDetailsAsync(params.build(), new BillingResponseListener());
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					// After a disconnect, the next startBillingConnection call opens a fresh
					// connection.
					billingClientConnected = false;
				}
			});
		}
	}

	public static void setIAPProducts(List<SkuDetails> skuDetailsList)
	{
		iapSKUs = skuDetailsList;
	}

	// Returns the products as "sku1-price1-sku2-price2..."
	public static String getIAPProducts()
	{
		String products = "";
		// Also retries the billing connection, so an early call can return an empty string and a
		// later call the full list.
		startBillingConnection();
		if (iapSKUs != null)
		{
		    for (SkuDetails product : iapSKUs)
		    {
		    	// The separator goes only between products. For example, SKUs gems_small at 0.99
		    	// and gems_big at 4.99 give "gems_small-0.99-gems_big-4.99".
		    	if(products.length() > 0)
		    	{
		    		products = products + "-" + product.getSku() + "-" + product.getPrice();
		    	}
		    	else
		    	{
		    		products = product.getSku() + "-" + product.getPrice();
		    	}

		    }
		}
		return products;
	}

	/**
	 * Always returns 0 at once. The billing flow runs later on the UI thread, and its outcome
	 * arrives through the billing client's listener, not through this return value.
	 */
	public static int purchaseItem(String sku)
	{
	    if(sku.contains("noads"))
	    {
	    	noadspurchase = true;
	    }
	    else
	    {
	    	noadspurchase = false;
	    }

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run ()
			{
				// When the client is not connected, the request is dropped without a toast.
				if(billingClient != null && billingClientConnected)
				{
					SkuDetails chosenProduct = null;
					if(iapSKUs != null)
					{
						for (SkuDetails sd : iapSKUs)
						{
							// SKUs are matched ignoring case, and the first match wins. An unknown
							// SKU launches nothing and shows no message.
							if (sd.getSku().equalsIgnoreCase(sku))
							{
								chosenProduct = sd;
								break;
							}
						}
						if(chosenProduct != null)
						{
							BillingFlowParams flowParams = BillingFlowParams.newBuilder()
									.setSkuDetails(chosenProduct)
									.build();
							BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
							// Only a failure to launch the flow is reported here. A user cancel or
							// a completed payment comes back through the client's listener.
							if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
								launchToast("We seem to be having trouble connecting to Google Play. Please try again");
							}
						}
					}
					else
					{
						launchToast("We seem to be having trouble connecting to Google Play. Please try again");
					}
				}
			}
		});
		
		return 0;
	}

    /**
     * Asks for the user's in-app purchases only while connected. The result goes to a new
     * BillingResponseListener.
     */
    public static void checkPastPurchases()
    {
		if(billingClient != null && billingClientConnected)
		{
			checkPastPurchasesCompleted = true;
			billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new BillingResponseListener() );
		}
    }

    /**
     * Needs the billing client built by init. The consume result is not acted on.
     */
    public static void consumePurchase(String purchaseToken)
	{
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
	}

    /**
     * Sorts a purchase by state. PURCHASED forwards every SKU to the game, PENDING tells the game
     * and shows a single toast, and UNSPECIFIED_STATE only shows a toast.
     */
    public static void handlePurchase(Purchase purchase) 
    {
        Log.d("[billing][debug]", "handlePurchase");

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            pendingPurchaseNotificationDisplayed = false;
            List<String> skus = purchase.getSkus();
            for(String sku : skus)
            {
                Log.d("[billing][debug]", "purchase: OrderId: " + purchase.getOrderId());
                // Every SKU in the purchase gets the same order ID, token, signature and JSON. The
                // purchase time, in milliseconds since the epoch, is passed as a string.
                receivePurchaseSuccess(sku, purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getPurchaseTime() + "", purchase.getSignature(), purchase.getOriginalJson());
            }
        }
        else if ( purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Shows the toast once however many pending updates arrive.
            if(pendingPurchaseNotificationDisplayed == false)
            {
                launchToast("Waiting to get a confirmation for your purchase...");
                pendingPurchaseNotificationDisplayed = true;
            }

            List<String> skus = purchase.getSkus();
            for(String sku : skus)
            {
                receivePurchasePending(sku);
            }
        }
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            // Purchase is UNSPECIFIED_STATE
            pendingPurchaseNotificationDisplayed = false;
            // Nothing goes to the game in this state; the user only sees the toast.
            launchToast("Sorry! Your purchase hasn't gone through and you have not been charged");
        }
    }

    public static void launchToast(final String msg)
    {
        // Posted to the UI thread, so callers on any thread can show a toast.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
         });
    }

	public static native void receivePurchaseSuccess(String sku, String orderId, String purchaseToken, String purchaseTime, String signature, String data);
	public static native void receivePurchasePending(String sku);
	public static native void receiveBillingResponse(int responseCode, boolean purchases);

	public static native void checkInternetCall(boolean available);

	public static void share(String message)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The chooser is started from the application context, not an activity, so Android
		// requires FLAG_ACTIVITY_NEW_TASK on the started intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		Intent startIntent = Intent.createChooser(intent, "Invite your friend using");
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(startIntent);
	}

	//IN APP REVIEW
	public static void prepareReviewRequest(String str) {
		// Request the review flow ahead of time so the ReviewInfo is ready when it is shown
		manager = ReviewManagerFactory.create(appContext);
		// The str argument is not used. reviewInfo is kept only if the request succeeds, so a
		// failed request leaves showReviewRequest doing nothing.
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				reviewInfo = task.getResult();
			}
		});

	}
	public static void showReviewRequest(String str) {
		// Returns silently unless prepareReviewRequest ran first and its request succeeded.
		if(manager == null || reviewInfo == null) return;
		Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
		flow.addOnCompleteListener(task -> {
			// The flow has finished. The API does not indicate whether the user
			// reviewed or not, or even whether the review dialog was shown.
		});
	}

	public static boolean isFbAdDisplayed()
	{
		return false;
	}

	public static void showFacebookAudienceInterstitialAd()
	{

	}

	public static void showFacebookAudienceInterstitialGameAd()
	{

	}

	public static void setUserId(String guid) {
		// Sends the GUID to Leanplum as the "guid" user attribute. The map is sized for its single
		// entry.
		Map<String, Object> attributes = new HashMap<>(1);
		attributes.put("guid", guid);

		Leanplum.setUserAttributes(attributes);
	}

}
