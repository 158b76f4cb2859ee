/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

/**
 * Any Facebook ad; the listeners receive the ad object that reports the event.
 */
public interface Ad {
}
