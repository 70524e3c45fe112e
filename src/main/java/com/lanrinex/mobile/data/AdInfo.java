package com.lanrinex.mobile.data;

import com.lanrinex.mobile.unity.utils.JsonUtils;

import org.json.JSONObject;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/**
 * The ad an event is about: its ad unit id, its format label ("BANNER", "MREC", "INTERSTITIAL" or
 * "REWARDED") and, for a displayed ad, the bid response it came from.
 */
public class AdInfo {
    private final String adUnitId;
    private final String adFormat;
    private final BidResponse bidResponse;

    public AdInfo(String adUnitId, String adFormat) {
        this(adUnitId, adFormat, null);
    }

    public AdInfo(String adUnitId, String adFormat, BidResponse bidResponse) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.bidResponse = bidResponse;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public boolean isAdView() {
        return "BANNER".equals(adFormat);
    }

    public boolean isMREC() {
        return "MREC".equals(adFormat);
    }

    public boolean isInterstitialAd() {
        return "INTERSTITIAL".equals(adFormat);
    }

    public boolean isRewardedAd() {
        return "REWARDED".equals(adFormat);
    }

    public boolean isFullscreenAd() {
        return isInterstitialAd() || isRewardedAd();
    }

    /**
     * A new object on every call, so callers may add their own keys. The winning bid's price is
     * added when a bid response is known.
     */
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "adUnitId", adUnitId);
        JsonUtils.putOpt(json, "adFormat", adFormat);
        final Bid bid = null != bidResponse ? bidResponse.getWinningBid() : null;
        if (null != bid) {
            JsonUtils.putOpt(json, "price", bid.getPrice());
        }
        return json;
    }
}
