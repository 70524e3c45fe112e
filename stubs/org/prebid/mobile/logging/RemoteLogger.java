// Stand-in for the ad SDK's remote error log (outside code): sends nothing, writes to the local log.
package org.prebid.mobile.logging;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/**
 * Both methods write one error line; the response shows only as present or not.
 */
public class RemoteLogger {
    private static final String TAG = "RemoteLogger";
    private static final RemoteLogger instance = new RemoteLogger();

    public static RemoteLogger getInstance() { return instance; }

    public void logAdLoadFailed(AdException e, String configId, BidResponse response) {
        LogUtil.error(TAG, "load failed for " + configId + " (bid response: " + (response != null) + "): " + e.getMessage());
    }

    public void logAdDisplayFailed(AdException e, String configId, BidResponse response) {
        LogUtil.error(TAG, "display failed for " + configId + " (bid response: " + (response != null) + "): " + e.getMessage());
    }
}
