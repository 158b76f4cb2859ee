/* Stand-in for the Yandex Mobile Ads SDK (not the real library): the asset views shared by its ad views. */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import standin.StandIn;

/**
 * Binding fills the title, body and call-to-action views with the ad's assets and makes a tap on
 * any asset view open the ad's click target. A view that leaves the ad view is unbound.
 */
abstract class BindableAdView extends FrameLayout {
    private TextView titleView;
    private TextView bodyView;
    private ImageView iconView;
    private TextView callToActionView;
    private MediaView mediaView;

    BindableAdView(Context context) {
        super(context);
    }

    public void setTitleView(TextView view) {
        titleView = view;
    }

    public void setBodyView(TextView view) {
        bodyView = view;
    }

    public void setIconView(ImageView view) {
        iconView = view;
    }

    public void setCallToActionView(TextView view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    /**
     * Here the icon view gets no image and the media view no media, unlike the real SDK, which
     * fills both from the ad.
     */
    void bind(NativeAdAssets assets, final String clickUrl) {
        titleView.setText(assets.getTitle());
        bodyView.setText(assets.getBody());
        callToActionView.setText(assets.getCallToAction());
        OnClickListener open = new OnClickListener() {
            @Override
            public void onClick(View v) {
                StandIn.openClickTarget(v.getContext(), clickUrl);
            }
        };
        for (View view : new View[] {titleView, bodyView, iconView, callToActionView, mediaView}) {
            view.setOnClickListener(open);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        child.setOnClickListener(null);
        child.setClickable(false);
    }
}
