/*
 * Requests ads with the rewarded mask, reports reward completion to the listener each time the ad
 * becomes closable, and replaces the skip timer with a no-op.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.net.Uri;

import co.welvito.init.WelviTo;
import co.welvito.requests.RequestManager;

public class RewardedVideoAd extends VideoAd {

    public RewardedVideoAd(Context context, String key, String options) {
        super(context, key, options);
    }

    @Override
    Uri.Builder createUriBuilder(Context context) {
        return RequestManager.baseUrlBuilder(context, "ad", WelviTo.MASK_REWARDED);
    }

    @Override
    void setCanBeClosed() {
        // The reward is reported before the base class handling runs.
        rewardComplete();
        super.setCanBeClosed();
    }

    void rewardComplete() {
        if (mInterstitialAdEventListener != null)
            mInterstitialAdEventListener.onAdRewardComplete();
    }

    @Override
    void startSkipTimer() {
    }

}
