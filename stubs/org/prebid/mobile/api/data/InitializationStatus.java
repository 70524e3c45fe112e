// Stand-in for the ad SDK's initialization status (outside code).
package org.prebid.mobile.api.data;

public enum InitializationStatus { SUCCEEDED, FAILED }
