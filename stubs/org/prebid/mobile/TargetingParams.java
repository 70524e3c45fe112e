// Stand-in for the ad SDK's targeting settings (outside code): the external user ids.
package org.prebid.mobile;

import java.util.ArrayList;
import java.util.List;

public class TargetingParams {
    private static List<ExternalUserId> externalUserIds = new ArrayList<>();

    public static List<ExternalUserId> getExternalUserIds() { return new ArrayList<>(externalUserIds); }

    public static void setExternalUserIds(List<ExternalUserId> ids) { externalUserIds = new ArrayList<>(ids); }
}
