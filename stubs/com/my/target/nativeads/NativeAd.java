/* Stand-in for the myTarget SDK (not the real library): only the members this project calls. */
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.my.target.common.CustomParams;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

import standin.StandIn;

/**
 * A load reports one banner whose texts name the slot id (or onNoAd when the test says so); its
 * images have sizes but no URL, so nothing is fetched.
 * Registered views report clicks to the listener set at click time.
 */
public class NativeAd {
    private final int slotId;
    private final Context context;
    private final CustomParams customParams = new CustomParams();
    private NativeAdListener listener;
    private NativePromoBanner banner;
    private List<View> clickableViews;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final NativeAdListener loadListener = listener;
        final boolean fails = StandIn.loadFails("mytarget");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    loadListener.onNoAd("stand-in: no ad for slot " + slotId, NativeAd.this);
                    return;
                }
                banner = new NativePromoBanner("myTarget stand-in ad " + slotId, "Stand-in native ad for slot " + slotId,
                        "Install", 4.5f,
                        new ImageData(null, 64, 64),
                        new ImageData(null, 600, 315));
                loadListener.onLoad(banner, NativeAd.this);
            }
        });
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void registerView(View view, List<View> clickableViews) {
        this.clickableViews = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(NativeAd.this);
                    }
                }
            });
        }
    }

    public void unregisterView() {
        if (clickableViews != null) {
            for (View clickable : clickableViews) {
                clickable.setOnClickListener(null);
            }
            clickableViews = null;
        }
    }

    /** Leaves the view as it is: the stand-in has no image to load. */
    public static void loadImageToView(ImageData imageData, ImageView imageView) {
    }

    public interface NativeAdListener {
        void onLoad(NativePromoBanner banner, NativeAd nativeAd);

        void onNoAd(String reason, NativeAd nativeAd);

        void onClick(NativeAd nativeAd);

        void onShow(NativeAd nativeAd);

        void onVideoComplete(NativeAd nativeAd);

        void onVideoPause(NativeAd nativeAd);

        void onVideoPlay(NativeAd nativeAd);
    }
}
