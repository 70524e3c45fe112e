// Stand-in for the ad SDK's resource ids (outside code): the BannerView attributes. They are not in
// the app's resource table, so a layout's values for them read as absent.
package org.prebid.mobile.core;

public final class R {
    public static final class attr {
        public static final int adHeight = 0x7f0f0001;
        public static final int adWidth = 0x7f0f0002;
        public static final int configId = 0x7f0f0003;
    }

    public static final class styleable {
        public static final int[] BannerView = { attr.adHeight, attr.adWidth, attr.configId };
        public static final int BannerView_adHeight = 0;
        public static final int BannerView_adWidth = 1;
        public static final int BannerView_configId = 2;
    }
}
