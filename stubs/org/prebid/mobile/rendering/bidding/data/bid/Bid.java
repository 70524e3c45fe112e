// Stand-in for the ad SDK's bid (outside code): one bid of a server answer.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONObject;

import java.util.UUID;

public class Bid {
    private final String generatedBidId = UUID.randomUUID().toString();
    private final String adm;
    private final double price;
    private final int width;
    private final int height;

    /**
     * Reads only adm, price, w and h; the SDK's Bid reads more fields.
     */
    Bid(JSONObject json) {
        adm = json.optString("adm");
        price = json.optDouble("price");
        width = json.optInt("w");
        height = json.optInt("h");
    }

    public String getAdm() { return adm; }

    public String getGeneratedBidId() { return generatedBidId; }

    public double getPrice() { return price; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
