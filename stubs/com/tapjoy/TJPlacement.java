/* Stand-in for the Tapjoy SDK (not the real library): only the members this project calls. */
package com.tapjoy;

import android.content.Context;

import standin.StandIn;

/**
 * A request reports request success and content ready, or a request failure when a test made the
 * "tapjoy" loads fail. A show of ready content reports content shown, then the content's reward
 * request, then dismissed.
 */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.name = placementName;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        if (StandIn.loadFails("tapjoy")) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailure(TJPlacement.this, new TJError(204, "No content available (stand-in)"));
                }
            });
        } else {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestSuccess(TJPlacement.this);
                    contentReady = true;
                    listener.onContentReady(TJPlacement.this);
                }
            });
        }
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * Here every show with content ready is followed by a reward request for the placement name
     * with quantity 1; Tapjoy sends one only when the content grants a reward.
     */
    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardRequest(TJPlacement.this, new TJActionRequest() {
                }, name, 1);
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
