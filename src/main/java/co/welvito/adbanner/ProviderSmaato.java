/*
 * Adapts the Smaato banner SDK to the shared banner provider base. init builds one BannerView and
 * sets its dimension and its publisher and adspace ids from the banner entry. It copies age,
 * location, gender, interests and keyword targeting from the context, then registers this object
 * for ad and landing-page callbacks. When auto-refresh is on, reloading is left to the SDK's auto
 * reload. Explicit loads happen only on the first initialization or while auto-refresh is off.
 * onReceiveAd turns the banner status into loadSuccess or failLoad, and opening a landing page
 * counts as a click.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.init.WelviTo;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * this class represents the smaato provider banner ad
 */
public final class ProviderSmaato extends BannerProviderBase implements AdListenerInterface, BannerStateListener {

    /**
     * When true, the publisher and adspace ids are sent as 0 instead of the parsed values. It is
     * false and is never assigned elsewhere in this class.
     */
    private boolean demoMode = false;

    private BannerView adView;

    ProviderSmaato(AdProviderDTO providerData) {
        super(providerData);
    }

    /**
     * Checks for the Smaato banner class by reflection; a missing library yields false.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.smaato.soma.BannerView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> sizes = new HashSet<AdSize>();
        sizes.add(AdSize.BANNER_300x250);
        sizes.add(AdSize.BANNER_320x50);
        sizes.add(AdSize.BANNER_300x50);
        sizes.add(AdSize.BANNER_728x90);
        return sizes;
    }

    /**
     * Each listed size has its own dimension; an unlisted size gets DEFAULT.
     */
    public AdDimension getSize() {
        switch (mBac.getSize()){
            case BANNER_300x50:
                return AdDimension.XLARGE;
            case BANNER_320x50:
                return AdDimension.XXLARGE;
            case BANNER_300x250:
                return AdDimension.MEDIUMRECTANGLE;
            case BANNER_728x90:
                return AdDimension.LEADERBOARD;
            default:
                return AdDimension.DEFAULT;
        }
    }

    @Override
    void init(Context context) {

        if (adView == null) {
            AdProviderDTO.BannerSize data = getBannerForView();
            adView = new BannerView(context);
            adView.getAdSettings().setAdDimension(getSize());
            // Outside demo mode both ids must be integer strings, or parsing throws
            // NumberFormatException.
            adView.getAdSettings().setPublisherId(demoMode ? 0 : Integer.parseInt(data.getAppId()));
            adView.getAdSettings().setAdspaceId(demoMode ? 0 : Integer.parseInt(data.getAppKey()));
            WelviToContext welviToContext = WelviTo.getWelviToContextForBanner(mBac.manager);
            String age = welviToContext.getTargetingParam("age");
            String interests = welviToContext.getTargetingParam("interests");
            String keywords = welviToContext.getTargetingParam("keywords");
            String gender = welviToContext.getTargetingParam("gender");
            String latitude = welviToContext.getTargetingParam("latitude");
            String longitude = welviToContext.getTargetingParam("longitude");

            // Targeting values must be numeric when present: age must be an integer, and latitude
            // and longitude must be decimals such as "52.5". Absent values are skipped.
            if (age != null)
                adView.getUserSettings().setAge(Integer.parseInt(age));

            if (latitude != null){
                adView.getUserSettings().setLatitude(Double.parseDouble(latitude));
            }

            if (longitude != null){
                adView.getUserSettings().setLongitude(Double.parseDouble(longitude));
            }

            // Only exactly "male" or "female" sets a gender; any other value leaves it unset.
            if (gender != null && gender.equals("male"))
                adView.getUserSettings().setUserGender(UserSettings.Gender.MALE);
            else if (gender != null && gender.equals("female"))
                adView.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);


            // Interests go in as the search query and keywords as the keyword list, each as the
            // raw string.
            if (interests != null)
                adView.getUserSettings().setSearchQuery(interests);

            if (keywords != null)
                adView.getUserSettings().setKeywordList(keywords);

            adView.addAdListener(this);
            adView.setBannerStateListener(this);
            // The current auto-refresh flag decides whether the SDK reloads on its own.
            adView.setAutoReloadEnabled(autoRefresh);
        }
        // load explicitly on first initialization or when auto reload is off
        if (initializationState == 0 || !autoRefresh)
            loadNextAd();
    }

    /**
     * Requests a banner asynchronously, and the outcome arrives in onReceiveAd. Example: with
     * autoRefresh true and initializationState no longer 0, a repeated init skips this call and
     * relies on auto reload.
     */
    @Override
    public void loadNextAd() {
        if (adView == null)
            return;
        adView.asyncLoadNewBanner();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity currentActivity) {
        if (adView == null)
            return;

        switch (action) {
            case DESTROY:
                destroy();
                break;
        }
    }

    /**
     * Turns off auto reload, destroys the view and clears the field, so later loads, actions and
     * adToView do nothing.
     */
    private void destroy() {
        if (adView != null) {
            adView.setAutoReloadEnabled(false);
            adView.destroy();
            adView = null;
        }
    }

    /**
     * The base flag is stored for a view built later, and an existing view's auto reload is
     * updated at once.
     */
    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        super.setAutoRefresh(autoRefresh);
        if (adView != null)
            adView.setAutoReloadEnabled(autoRefresh);
    }

    @Override
    void adToView() {
        if (adView == null)
            return;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBac.addView(adView,lp);
    }

    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface bannerInterface) {
        // Statuses other than SUCCESS and ERROR report nothing.
        switch (bannerInterface.getStatus()) {
            case SUCCESS:
                loadSuccess();
                break;

            case ERROR:
                failLoad(bannerInterface.getErrorMessage());

        }
    }

    @Override
    public void onWillOpenLandingPage(BaseView baseView) {
        // Opening the landing page is what this provider reports as a click.
        click();
    }

    // Unused BannerStateListener callback:
    @Override
    public void onWillCloseLandingPage(BaseView baseView) {
    }
}
