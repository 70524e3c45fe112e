/*
 * Sends the user to the store listing named by the session's store target, passing the campaign
 * and any non-blank session identifiers to the AppsFlyer wrapper as attribution parameters. Every
 * session string is trimmed, and null is treated as empty, before it is used.
 */
package com.solmera.nativevideo;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.unity.AppsFlyerAndroidWrapper;

import java.util.HashMap;

final class RewardedAdStoreNavigator {

    private final Activity activity;
    private final AdSessionData session;

    RewardedAdStoreNavigator(Activity activity, AdSessionData session) {
        this.activity = activity;
        this.session = session;
    }

    void openStore() {
        String storeTarget = sanitize(session.storeTarget);
        CrossPromotionAdLog.d("openStore target=" + storeTarget);
        // A blank or whitespace-only target ends the call with nothing opened; only the log line
        // above is written.
        if (TextUtils.isEmpty(storeTarget)) {
            return;
        }
        String adId = sanitize(session.creativeId);
        String afSub2 = sanitize(session.sourceAnalyticsId);
        String afSub1 = sanitize(session.sourceAuthId);
        String afSub3 = sanitize(session.sourceProjectId);
        String campaign = sanitize(session.campaign);

        // Keys are added only for non-empty values, so a missing id is left out rather than sent
        // as an empty string; campaign is not part of the map and is passed as its own argument,
        // possibly empty.
        HashMap<String, String> attributionMap = new HashMap<>();
        if (!TextUtils.isEmpty(adId)) {
            attributionMap.put("creative_id", adId);
        }
        if (!TextUtils.isEmpty(afSub1)) {
            attributionMap.put("af_sub1", afSub1);
        }
        if (!TextUtils.isEmpty(afSub2)) {
            attributionMap.put("af_sub2", afSub2);
        }
        if (!TextUtils.isEmpty(afSub3)) {
            attributionMap.put("af_sub3", afSub3);
        }
        CrossPromotionAdLog.d("AppsFlyer attribute map=" + attributionMap
                + ", storeTarget=" + storeTarget
                + ", campaign=" + campaign);
        AppsFlyerAndroidWrapper.attributeAndOpenStore(storeTarget, campaign, attributionMap);
    }

    /**
     * Null-safe trim shared by every field: null becomes "" and "  x " becomes "x".
     */
    private static String sanitize(String value) {
        return value == null ? "" : value.trim();
    }
}
