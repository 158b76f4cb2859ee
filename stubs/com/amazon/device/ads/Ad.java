/* Stand-in for the Amazon Mobile Ads SDK (not the real library): only the members this project calls. */
package com.amazon.device.ads;

public interface Ad {
}
