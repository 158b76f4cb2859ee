/* Stand-in for the Amazon Mobile Ads SDK (not the real library): only the members this project calls. */
package com.amazon.device.ads;

import android.graphics.Rect;

/**
 * Listener with empty callbacks, for subclasses that override only some of them.
 */
public class DefaultAdListener implements AdListener {

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    @Override
    public void onAdExpanded(Ad ad) {
    }

    @Override
    public void onAdCollapsed(Ad ad) {
    }

    @Override
    public void onAdDismissed(Ad ad) {
    }

    public void onAdResized(Ad ad, Rect positionOnScreen) {
    }

    public void onAdExpired(Ad ad) {
    }
}
