// Stand-in for the ad SDK's banner creative view (outside code): renders no markup, only a plain
// solid placeholder; loaded when the response has a winning bid with markup, clicks reported.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;

public class DisplayView extends View {
    public interface VideoListener { }

    private DisplayViewListener listener;

    public DisplayView(Context context, DisplayViewListener listener, VideoListener videoListener,
                       AdUnitConfiguration config, BidResponse response) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.rgb(0x3f, 0x51, 0xb5));
        setOnClickListener(v -> { if (this.listener != null) this.listener.onAdClicked(); });
        Bid bid = response == null ? null : response.getWinningBid();
        post(() -> {
            if (this.listener == null) return;
            if (bid == null || TextUtils.isEmpty(bid.getAdm())) {
                this.listener.onAdFailed(new AdException("Render failed", "No creative to render"));
            } else {
                this.listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
