/* Stand-in for the Mobile Ads SDK's RewardItem (see StandInAd): the code reads none of its members. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
