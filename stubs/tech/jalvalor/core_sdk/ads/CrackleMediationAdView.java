// Stand-in of the ad network's SDK: a banner. Its view is a plain grey box of the first ad size (in dp); a load
// fills when the SDK is initialised and an ad unit is set, paying the floor price; a tap on the view is a click.
package tech.jalvalor.core_sdk.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import tech.jalvalor.core_sdk.AdSize;
import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.CrackleSdk;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;

public class CrackleMediationAdView {

    private final View view;
    private AdSize[] adSizes = {};
    private AdSize size;
    private CrackleAdViewAdListener listener;
    private String adUnit;
    private double floorPrice;

    public CrackleMediationAdView(Context context) {
        view = new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                float density = getResources().getDisplayMetrics().density;
                setMeasuredDimension(size == null ? 0 : Math.round(size.getWidth() * density),
                        size == null ? 0 : Math.round(size.getHeight() * density));
            }
        };
        view.setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setListener(CrackleAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void sfp(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public void loadAd() {
        if (!CrackleSdk.INSTANCE.isInitialized()) {
            listener.onAdFailedToLoad(new AdsError(1, "SDK not initialized"));
        } else if (adUnit == null || adUnit.isEmpty()) {
            listener.onAdFailedToLoad(new AdsError(2, "No fill: empty ad unit id"));
        } else if (adSizes.length == 0) {
            listener.onAdFailedToLoad(new AdsError(5, "No ad size"));
        } else {
            size = adSizes[0];
            view.setOnClickListener(v -> listener.onAdClicked());
            view.requestLayout();
            listener.onAdLoaded(floorPrice);
        }
    }

    public void destroy() {
        view.setOnClickListener(null);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public View getView() {
        return view;
    }
}
