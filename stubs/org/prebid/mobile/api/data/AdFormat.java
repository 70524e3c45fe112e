// Stand-in for the ad SDK's ad formats (outside code).
package org.prebid.mobile.api.data;

public enum AdFormat { BANNER }
