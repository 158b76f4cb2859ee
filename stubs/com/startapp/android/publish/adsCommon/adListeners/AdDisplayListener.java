/* Stand-in for the StartApp SDK (not the real library): only the members this project calls. */
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdDisplayListener {

    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);

    enum NotDisplayedReason {
        AD_NOT_READY
    }
}
