/*
 * Turns the bid requester's two outcomes into AdRequestListener calls, each tagged with the ad
 * unit id given at construction. A completed fetch counts as a success only when
 * AuctionResult.create yields a result. An error becomes a failure carrying the exception's
 * message.
 */
package com.lanrinex.mobile.eventhandlers;

import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.listeners.AdRequestListener;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;

/**
 * Hears the auction of an InterstitialAdUnit and reports it once to the AdRequestListener: a success
 * with the AuctionResult when there is a winning bid, else a failure.
 */
public class KnxInterstitialEventHandler implements BidRequesterListener {
    private final String adUnitId;
    /**
     * Set after construction. Until it is set, both callbacks drop their outcome without reporting
     * anything.
     */
    private AdRequestListener adRequestListener;

    public KnxInterstitialEventHandler(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdRequestListener(AdRequestListener adRequestListener) {
        this.adRequestListener = adRequestListener;
    }

    @Override
    public void onFetchCompleted(BidResponse response) {
        if (null == adRequestListener) {
            return;
        }
        // A null result is taken to mean no winning bid, so it is reported as a failure with a
        // fixed message.
        final AuctionResult result = AuctionResult.create(adUnitId, response);
        if (null != result) {
            adRequestListener.onRequestSuccess(result);
        } else {
            adRequestListener.onRequestFailed(adUnitId, new ErrorInfo("Winner bid not found"));
        }
    }

    @Override
    public void onError(AdException error) {
        if (null != adRequestListener) {
            adRequestListener.onRequestFailed(adUnitId, new ErrorInfo(error.getMessage()));
        }
    }
}
