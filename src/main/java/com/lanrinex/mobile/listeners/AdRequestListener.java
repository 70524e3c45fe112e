package com.lanrinex.mobile.listeners;

import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;

/**
 * Callbacks for the outcome of an ad request (the auction).
 */
public interface AdRequestListener {
    void onRequestSuccess(AuctionResult auctionResult);

    void onRequestFailed(String adUnitId, ErrorInfo errorInfo);
}
