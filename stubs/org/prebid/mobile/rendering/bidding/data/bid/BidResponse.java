// Stand-in for the ad SDK's bid response (outside code): parsed from the server's JSON answer
// {"renderer": name, "bids": [{"adm", "price", "w", "h"}]}; the first bid wins.
package org.prebid.mobile.rendering.bidding.data.bid;

import android.content.Context;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BidResponse {
    private final String rendererName;
    private final List<Bid> bids = new ArrayList<>();
    private final Set<String> displayedBidIds = new HashSet<>();

    public BidResponse(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        rendererName = response.optString("renderer", null);
        JSONArray array = response.optJSONArray("bids");
        for (int i = 0; array != null && i < array.length(); i++) {
            bids.add(new Bid(array.getJSONObject(i)));
        }
    }

    public Bid getWinningBid() { return bids.isEmpty() ? null : bids.get(0); }

    public List<Bid> getWinningBids() { return bids.isEmpty() ? bids : bids.subList(0, 1); }

    public String getPreferredPluginRendererName() { return rendererName; }

    /** The winning bid's size, which the server gives in dp. */
    public Pair<Integer, Integer> getWinningBidWidthHeightPairDips(Context context) {
        Bid bid = getWinningBid();
        return bid == null ? new Pair<>(0, 0) : new Pair<>(bid.getWidth(), bid.getHeight());
    }

    public void addDisplayedBidId(String bidId) { displayedBidIds.add(bidId); }
}
