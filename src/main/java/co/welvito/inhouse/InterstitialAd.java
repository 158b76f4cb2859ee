package co.welvito.inhouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.common.Utilities;
import co.welvito.inhouse.requests.FileLoaderTask;
import co.welvito.inhouse.requests.FileRequestCallback;
import co.welvito.init.WelviTo;
import co.welvito.requests.ServerResponseStatus;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-house interstitial ad built from settings cached by InHouseInitializer under
 * "providerInHouseParams_<adType>". Loading starts in the constructor.
 */
public class InterstitialAd {
    private String mAdType;
    private WeakReference<Activity> mActivityRef = new WeakReference<>(null);
    private Ad mAd;
    private InterstitialAdEventListener mListener;
    private boolean isReady;
    /**
     * Boxed Boolean fields, so they are exposed as objects by the getters below.
     */
    protected Boolean isImageTypeInitialized = false;
    protected Boolean isVideoTypeInitialized = false;
    protected Boolean isRewardTypeInitialized = false;

    private boolean gdprConsent = true;

    public void setGdprConsent(boolean gdprConsent) {
        this.gdprConsent = gdprConsent;
    }

    public InterstitialAd(Activity activity, String adType, InterstitialAdEventListener listener) {
        mActivityRef = new WeakReference<>(activity);
        mAdType = adType;
        mListener = listener;
        // Runs during construction, so the listener can receive load callbacks before the
        // constructor returns.
        parseSettingsFromJSON();
    }

    public String getAdType() {
        return mAdType;
    }

    Ad getAd() {
        return mAd;
    }

    public Boolean isImageTypeInitialized() {
        return isImageTypeInitialized;
    }

    public Boolean isVideoTypeInitialized() {
        return isVideoTypeInitialized;
    }

    public Boolean isRewardTypeInitialized() {
        return  isRewardTypeInitialized;
    }
    public void showAd() {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            InHouseActivity.start(activity, this, mListener);
        }
        else {
            // With the activity gone, the ad cannot be shown and the listener is told at once;
            // mListener must not be null here.
            mListener.onAdShowFailed();
        }
    }

    public boolean isReadyToShow() {
        return isReady;
    }

    private void refreshSettings(String adType) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            WelviToInHouse.refreshSettings(activity, this.getMaskByAdType(adType), this.gdprConsent);
        }
    }

    /**
     * Substring matching lets a combined type name set several bits, e.g. "interstitial_video"
     * gives 4 | 2 = 6.
     */
    private int getMaskByAdType(String adType) {
        int mask = 0;
        if (adType.contains("interstitial")) {
            mask = mask | WelviTo.MASK_INTERSTITIAL;
        }
        if (adType.contains("image")) {
            mask = mask | WelviTo.MASK_IMAGE;
        }
        if (adType.contains("video")) {
            mask = mask | WelviTo.MASK_VIDEO;
        }
        if (adType.contains("reward")) {
            mask = mask | WelviTo.MASK_REWARDED;
        }
        if (adType.contains("banner")) {
            mask = mask | WelviTo.MASK_BANNER;
        }
        return mask;
    }

    public void resume(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    private void parseSettingsFromJSON() {
        mAd = this.getAdByType(mAdType);
        if (mAd != null) {
            this.loadStaticImages(mAd);
            // Every type but "image" also loads a video when the ad has one.
            if (!mAdType.equals("image")) {
                this.loadInterstitialVideo(mAd);
            }
        } else {
            this.onAdLoadFailure(String.format("Inhouse error init for %s ads type", mAdType));
        }
    }

    private void loadStaticImages(Ad ad) {
        if (!this.downloadAdSourceFile(ad)) {
            this.onAdLoadFailure(String.format("%sInHouse: Fail to load static images", mAdType));
        } else {
            isImageTypeInitialized = true;
        }
    }

    private void loadInterstitialVideo(Ad ad) {
        if (ad != null && ad.getVideo() != null) {
            String videoUrl = ad.getVideo().getDownload();
            isVideoTypeInitialized = true;
            // Reward is flagged only when the type is exactly "reward" and a video exists.
            isRewardTypeInitialized = mAdType.equals("reward");

            // A missing or empty video URL is not a failure; the ad stays image-only.
            if (videoUrl != null && videoUrl.length() != 0) {
                if (!this.downloadAdSourceFile(videoUrl)) {
                    this.onAdLoadFailure(String.format("%sInHouse: Fail to load video", mAdType));
                }
            }
        }
    }

    Ad getAdByType(String adType) {
        try {
            Activity activity = mActivityRef.get();
            if (activity == null) {
                return null;
            }

            String result = Utilities.readStringLocalData(activity, String.format("providerInHouseParams_%s", adType));
            // If nothing is cached, result may not parse as a JSON array; the JSONException is
            // only printed and null is returned, and the caller then reports load failure.
            JSONArray ads = new JSONArray(result);

            // An empty cached list triggers a settings refresh so a later construction may get
            // fill.
            if (ads.length() == 0) {
                this.onAdLoadFailure(String.format("No fill for %s ads type", adType));
                refreshSettings(adType);
                return null;
            }

            // Only the first ad in the cached list is used.
            JSONObject adJSON = ads.getJSONObject(0);
            if (adJSON != null) {
                return Ad.get(adJSON);
            }
            else {
                this.onAdLoadFailure(String.format("No data in the collection for init %s ads type", adType));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String getTempDestinationFolder() {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            File dir = activity.getCacheDir();
            if (!dir.exists()) {
                dir.mkdir();
            }
            return dir.getAbsolutePath();
        }
        return null;
    }


    protected String getFileNameFromUrl(String url) {
        String[] elements = url.split("/");
        if (elements.length != 0) {
            return elements[elements.length - 1];
        }
        return "";
    }

    protected boolean downloadAdSourceFile(Ad ad) {
        if (ad != null && ad.getStatic() != null) {
            boolean isSuccessful = downloadAdSourceFile(ad.getStatic().getImageLandscape());
            // Succeeds if either orientation started downloading. Each image that finishes calls
            // onAdLoadSuccess, so the listener can be notified more than once.
            isSuccessful |= downloadAdSourceFile(ad.getStatic().getImagePortrait());
            return isSuccessful;
        }
        return false;
    }

    protected boolean downloadAdSourceFile(String url) {
        String downloadFolderPath = getTempDestinationFolder();
        if (downloadFolderPath == null) {
            return  false;
        }
        String fileName = getFileNameFromUrl(url);
        if (fileName.length() != 0) {
            FileLoaderTask task = new FileLoaderTask(url, String.format("%s/%s", downloadFolderPath, fileName), new FileRequestCallback() {
                @Override
                public void onTaskDone(File result) {
                    isReady = true;
                    onAdLoadSuccess();
                }

                @Override
                public void onTaskError(String errorStr, ServerResponseStatus status) {
                    onAdLoadFailure(errorStr);
                }
            });
            taskExecute(task);
            // True means the download was started, not that it finished; the outcome arrives later
            // through the callback.
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    protected void taskExecute(FileLoaderTask task) {
        // Before Honeycomb, execute() already ran tasks in parallel; from Honeycomb on it runs
        // them one at a time, so the thread pool is requested explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    void onAdLoadSuccess() {
        if (mListener != null) {
            mListener.onAdLoadSuccess(0);
        }
    }

    void onAdLoadFailure(String errorStr) {
        if (mListener != null) {
            mListener.onAdLoadFailure(errorStr);
        }
    }
}
