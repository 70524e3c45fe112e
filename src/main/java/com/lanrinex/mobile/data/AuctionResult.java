package com.lanrinex.mobile.data;

import com.lanrinex.mobile.unity.utils.JsonUtils;

import org.json.JSONObject;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/**
 * The outcome of a won auction: the ad unit and its winning bid.
 */
public class AuctionResult {
    private final String adUnitId;
    private final Bid winningBid;

    private AuctionResult(String adUnitId, Bid winningBid) {
        this.adUnitId = adUnitId;
        this.winningBid = winningBid;
    }

    /**
     * Returns null when there is no response or it has no winning bid.
     */
    public static AuctionResult create(String configId, BidResponse bidResponse) {
        final Bid bid = null != bidResponse ? bidResponse.getWinningBid() : null;
        return null != bid ? new AuctionResult(configId, bid) : null;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "adUnitId", adUnitId);
        JsonUtils.putOpt(json, "price", winningBid.getPrice());
        JsonUtils.putOpt(json, "width", winningBid.getWidth());
        JsonUtils.putOpt(json, "height", winningBid.getHeight());
        return json;
    }
}
