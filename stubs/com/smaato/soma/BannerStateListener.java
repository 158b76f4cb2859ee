/* Stand-in for the Smaato SOMA SDK (not the real library): only the members this project calls. */
package com.smaato.soma;

public interface BannerStateListener {

    void onWillOpenLandingPage(BaseView view);

    void onWillCloseLandingPage(BaseView view);
}
