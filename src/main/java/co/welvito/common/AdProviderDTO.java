/*
 * Holds one ad network's settings for one slot, plus a per-network show limit. incShow counts a
 * show and stamps its time in seconds, and shouldShow reads those two values to decide whether
 * another show is allowed. Banner variants added by addSize are searched by getBannerForSize,
 * which falls back to the provider-level appId and appKey.
 */
package co.welvito.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdProviderDTO implements IAdProviderDTO {
    private String providerName;
    private String providerId;
    private String weight;
    private String ecpm;

    private String appId;
    private int appIdInt;
    private String appKey;

    /**
     * A zero in either maxShows or inactiveTimeout turns the show limit off. lastShowTime is in
     * seconds since the epoch, because incShow divides milliseconds by 1000.
     */
    private int maxShows = 0;
    private int inactiveTimeout = 0;
    private int showCount = 0;
    private long lastShowTime = 0;

    private List<BannerSize> sizes = new ArrayList<BannerSize>();

    private String options = null;

    /**
     * There is no setter, so the map is filled through the live reference that getZones returns.
     */
    private Map<String, String> zones = new HashMap<String, String>();

    public String getProviderName() {
        return this.providerName;
    }

    public String getProviderId() {
        return this.providerId;
    }

    public String getProviderWeight() {
        return this.weight;
    }

    public String getProviderECPM() {
        return this.ecpm;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setProviderWeight(String weight) {
        this.weight = weight;
    }

    public void setProviderECPM(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppIdInt(int id) {
        this.appIdInt = id;
    }

    public int getAppIdInt() {
        return this.appIdInt;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public int getMaxShows() {
        return maxShows;
    }

    public void setMaxShows(int value) {
        maxShows = value;
    }

    public int getInactiveTimeout() {
        return inactiveTimeout;
    }

    public void setInactiveTimeout(int value) {
        inactiveTimeout = value;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String opts) {
        options = opts;
    }

    public Map<String, String> getZones() {
        return zones;
    }

    public String getZone(String id) {
        // A null id returns null without a map lookup.
        if (id == null) return null;
        return zones.get(id);
    }

    public void incShow() {
        showCount++;
        lastShowTime = (new Date().getTime()) / 1000;
    }

    /**
     * Example with maxShows 3 and inactiveTimeout 60: after three incShow calls this returns false
     * until 60 seconds after the third show. The first call after that resets the count to 0 and
     * returns true, so reading the limit can change state.
     */
    public boolean shouldShow() {
        if (maxShows == 0 || inactiveTimeout == 0) return true;
        if (showCount < maxShows) return true;
        if ((new Date().getTime()) / 1000 - lastShowTime >= inactiveTimeout) {
            showCount = 0;
            return true;
        }
        return false;
    }

    public void resetBan() {
        showCount = 0;
    }

    /**
     * Appends the size, but puts it first when it is wider than the current first entry. Adding
     * widths 320, 728 and 468 gives 728, 320, 468: index 0 always holds a widest entry, and the
     * rest keep insertion order.
     */
    public void addSize(int width, int height, String appId, String appKey) {
        BannerSize bs = new BannerSize();
        bs.width = width;
        bs.height = height;
        bs.appId = appId;
        bs.appKey = appKey;

        int index = sizes.size();
        if (index > 0) {
            BannerSize b0 = sizes.get(0);
            if (bs.width > b0.width) index = 0;
        }

        sizes.add(index, bs);
    }

    /**
     * Returns the first entry, in list order, that fits inside the request; a request value of 0
     * or less matches any size. With entries 728x90 and 320x50, a request of 400x100 returns
     * 320x50. A request of 300x50 matches nothing and gets a new size carrying the requested
     * values and the provider's ids, as does a request with both values at 0 or less.
     */
    public BannerSize getBannerForSize(int width, int height) {
        BannerSize bs = new BannerSize();
        bs.width = width;
        bs.height = height;
        bs.appId = getAppId();
        bs.appKey = getAppKey();
        if (width <= 0 && height <= 0) return bs;

        for (BannerSize b : sizes) {
            if ((width >= b.width || width <= 0) && (height >= b.height || height <= 0)) {
                return b;
            }
        }

        return bs;
    }

    public static class BannerSize {
        int width;
        int height;
        String appId;
        String appKey;

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
