/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads.reward;

/** The reward a rewarded video grants; the project only passes it along. */
public interface RewardItem {
}
