// Stand-in for the ad SDK's auction (outside code). No network: the answer is built here, on the main
// thread, by one rule from what was set. No server host, account id or config id: an error. Else
// the server bids BID_PRICE for the first size set (0x0 if none), unless the imp ORTB config's
// "bidfloor" is higher: then the answer holds no bid.
package org.prebid.mobile.rendering.bidding.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;

public class BidLoader {
    public static final double BID_PRICE = 1.0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdUnitConfiguration config;
    private BidRequesterListener listener;

    public BidLoader(AdUnitConfiguration config, BidRequesterListener listener) {
        this.config = config;
        this.listener = listener;
    }

    public void load() {
        handler.post(this::answer);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void answer() {
        BidRequesterListener l = listener;
        if (l == null) return;
        String missing = TextUtils.isEmpty(PrebidMobile.getCustomServerUrlOrDefault()) ? "server host"
                : TextUtils.isEmpty(PrebidMobile.getPrebidServerAccountId()) ? "account id"
                : TextUtils.isEmpty(config.getConfigId()) ? "config id" : null;
        if (missing != null) {
            l.onError(new AdException("Invalid request", "No " + missing + " set"));
            return;
        }
        try {
            String imp = config.getImpOrtbConfig();
            double floor = imp == null ? 0 : new JSONObject(imp).optDouble("bidfloor", 0);
            AdSize size = config.getSizes().isEmpty() ? new AdSize(0, 0) : config.getSizes().iterator().next();
            JSONArray bids = new JSONArray();
            if (floor <= BID_PRICE) {
                bids.put(new JSONObject().put("price", BID_PRICE).put("w", size.getWidth()).put("h", size.getHeight())
                        .put("adm", "<div data-config-id=\"" + config.getConfigId() + "\"></div>"));
            }
            l.onFetchCompleted(new BidResponse(new JSONObject().put("renderer", "PrebidRenderer").put("bids", bids).toString()));
        } catch (JSONException e) {
            l.onError(new AdException("Invalid request", e.getMessage()));
        }
    }
}
