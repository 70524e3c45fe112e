// Stand-in for the ad SDK's interstitial listener (outside code).
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialAdUnit;

/**
 * Each callback passes the unit, so listeners can serve several.
 */
public interface InterstitialAdUnitListener {
    void onAdLoaded(InterstitialAdUnit adUnit);

    void onAdDisplayed(InterstitialAdUnit adUnit);

    void onAdDisplayFailed(InterstitialAdUnit adUnit, AdException e);

    void onAdFailed(InterstitialAdUnit adUnit, AdException e);

    void onAdClicked(InterstitialAdUnit adUnit);

    void onAdClosed(InterstitialAdUnit adUnit);
}
