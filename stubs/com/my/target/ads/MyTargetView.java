/* Stand-in for the myTarget SDK (not the real library): only the members this project calls. */
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.my.target.common.CustomParams;

import standin.StandIn;

/**
 * A plain coloured banner view. Each load reports onLoad (or onNoAd when the test says so) to the
 * listener set at that time; a click reports onClick to the listener.
 */
public class MyTargetView extends FrameLayout {
    private final CustomParams customParams = new CustomParams();
    private int slotId;
    private int adSize;
    private boolean isRefreshAd;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(204, 0, 51));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(MyTargetView.this);
                }
            }
        });
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void init(int slotId, int adSize, boolean isRefreshAd) {
        this.slotId = slotId;
        this.adSize = adSize;
        this.isRefreshAd = isRefreshAd;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        final MyTargetViewListener loadListener = listener;
        final boolean fails = StandIn.loadFails("mytarget");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener == null) {
                    return;
                }
                if (fails) {
                    loadListener.onNoAd("stand-in: no ad for slot " + slotId, MyTargetView.this);
                } else {
                    loadListener.onLoad(MyTargetView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView myTargetView);

        void onNoAd(String reason, MyTargetView myTargetView);

        void onClick(MyTargetView myTargetView);

        void onShow(MyTargetView myTargetView);
    }
}
