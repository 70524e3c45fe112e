/*
 * Reads one ad session's settings from the extras of the Intent that started it and holds them as
 * immutable fields. fromIntent is the only way in: it trims every string extra, turns blank ones
 * into null, and keeps a local file path only if that file exists when the Intent is read. The
 * constructor then replaces a non-positive delay and an empty label with defaults. The query
 * methods prefer a present local asset over its remote URL and report whether a video or end card
 * can be shown at all.
 */
package com.solmera.nativevideo;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Parameters of one ad session, read from the launching Intent.
 */
final class AdSessionData {
    /**
     * Used by the constructor when the ad_label_text extra is missing or blank after trimming.
     */
    private static final String DEFAULT_AD_LABEL_TEXT = "Ad by Sample Studio";
    /**
     * Used twice: as the getIntExtra default when the delay extra is absent, and by the
     * constructor when the supplied delay is zero or negative.
     */
    private static final int DEFAULT_DELAY_SECONDS = 30;

    final String videoUrl;
    final int delaySeconds;
    final String goName;
    final String callbackMethod;
    final String storeTarget;
    final String endCardUrl;
    final String sdkGoName;
    final String sdkCallback;
    final String gameName;
    final String iconUrl;
    /**
     * The local file fields are null unless the Intent named a path to a file that existed when
     * the Intent was read.
     */
    final File localVideoFile;
    final File localEndCardFile;
    final File localIconFile;
    final String promoId;
    final String creativeId;
    final String sourceAnalyticsId;
    final String sourceAuthId;
    final String sourceProjectId;
    final String campaign;
    final String adFormat;
    final String adType;
    final String adLabelText;
    final boolean endCardFullscreenTapEnabled;
    final boolean debugForceTextureViewFallback;

    /**
     * Only fromIntent calls this; its argument order must match that call exactly, since many
     * neighbouring parameters share the String type and a swap would still compile.
     */
    private AdSessionData(String videoUrl,
                          int delaySeconds,
                          String goName,
                          String callbackMethod,
                          String storeTarget,
                          String endCardUrl,
                          String sdkGoName,
                          String sdkCallback,
                          String gameName,
                          String iconUrl,
                          File localVideoFile,
                          File localEndCardFile,
                          File localIconFile,
                          String promoId,
                          String creativeId,
                          String sourceAnalyticsId,
                          String sourceAuthId,
                          String sourceProjectId,
                          String campaign,
                          String adFormat,
                          String adType,
                          String adLabelText,
                          boolean endCardFullscreenTapEnabled,
                          boolean debugForceTextureViewFallback) {
        this.videoUrl = videoUrl;
        // A delay of 0 or -5 becomes 30; a delay of 12 stays 12.
        this.delaySeconds = delaySeconds <= 0 ? DEFAULT_DELAY_SECONDS : delaySeconds;
        this.goName = goName;
        this.callbackMethod = callbackMethod;
        this.storeTarget = storeTarget;
        this.endCardUrl = endCardUrl;
        this.sdkGoName = sdkGoName;
        this.sdkCallback = sdkCallback;
        this.gameName = gameName;
        this.iconUrl = iconUrl;
        this.localVideoFile = localVideoFile;
        this.localEndCardFile = localEndCardFile;
        this.localIconFile = localIconFile;
        this.promoId = promoId;
        this.creativeId = creativeId;
        this.sourceAnalyticsId = sourceAnalyticsId;
        this.sourceAuthId = sourceAuthId;
        this.sourceProjectId = sourceProjectId;
        this.campaign = campaign;
        this.adFormat = adFormat;
        this.adType = adType;
        // Also covers a null label, since sanitize maps blank extras to null.
        this.adLabelText = TextUtils.isEmpty(adLabelText) ? DEFAULT_AD_LABEL_TEXT : adLabelText;
        this.endCardFullscreenTapEnabled = endCardFullscreenTapEnabled;
        this.debugForceTextureViewFallback = debugForceTextureViewFallback;
    }

    /**
     * Throws IllegalArgumentException on a null Intent; a missing extra is not an error and simply
     * yields null, the boolean default or the default delay.
     */
    static AdSessionData fromIntent(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("Intent is null");
        }
        String videoUrl = sanitize(intent.getStringExtra("url"));
        // The delay is not sanitized here; a present but non-positive value is corrected later in
        // the constructor.
        int delaySeconds = intent.getIntExtra("delay", DEFAULT_DELAY_SECONDS);
        String goName = sanitize(intent.getStringExtra("go"));
        String callbackMethod = sanitize(intent.getStringExtra("method"));
        String storeTarget = sanitize(intent.getStringExtra("store"));
        String endCardUrl = sanitize(intent.getStringExtra("end_card"));
        String sdkGoName = sanitize(intent.getStringExtra("sdk_go"));
        String sdkCallback = sanitize(intent.getStringExtra("sdk_method"));
        String gameName = sanitize(intent.getStringExtra("game_name"));
        String iconUrl = sanitize(intent.getStringExtra("icon_url"));
        String promoId = sanitize(intent.getStringExtra("promo_id"));
        String creativeId = sanitize(intent.getStringExtra("creative_id"));
        String sourceAnalyticsId = sanitize(intent.getStringExtra("source_analytics_id"));
        String sourceAuthId = sanitize(intent.getStringExtra("source_auth_id"));
        String sourceProjectId = sanitize(intent.getStringExtra("source_project_id"));
        String campaign = sanitize(intent.getStringExtra("campaign"));
        String adFormat = sanitize(intent.getStringExtra("ad_format"));
        String adType = sanitize(intent.getStringExtra("ad_type"));
        String adLabelText = sanitize(intent.getStringExtra("ad_label_text"));
        // When these extras are absent, tapping anywhere on the end card defaults to enabled and
        // the texture view fallback defaults to disabled.
        boolean endCardFullscreenTapEnabled = intent.getBooleanExtra("end_card_fullscreen_tap_enabled", true);
        boolean debugForceTextureViewFallback = intent.getBooleanExtra("debug_force_texture_view_fallback", false);

        // A path to a file that does not exist yields null, so the matching remote URL is used
        // instead.
        File localVideoFile = fileOrNull(intent.getStringExtra("local_video"));
        File localEndCardFile = fileOrNull(intent.getStringExtra("local_end_card"));
        File localIconFile = fileOrNull(intent.getStringExtra("local_icon"));

        return new AdSessionData(videoUrl, delaySeconds, goName, callbackMethod, storeTarget, endCardUrl,
                sdkGoName, sdkCallback, gameName, iconUrl, localVideoFile, localEndCardFile,
                localIconFile, promoId, creativeId, sourceAnalyticsId, sourceAuthId,
                sourceProjectId, campaign, adFormat, adType, adLabelText,
                endCardFullscreenTapEnabled, debugForceTextureViewFallback);
    }

    boolean hasVideoAsset() {
        // True when either a local file or a non-blank URL is present; buildVideoUri expects this
        // to hold.
        return localVideoFile != null || !TextUtils.isEmpty(videoUrl);
    }

    /**
     * Prefers the local file; callers check hasVideoAsset first so that videoUrl is non-null when
     * the parse branch is reached.
     */
    Uri buildVideoUri() {
        if (localVideoFile != null) {
            return Uri.fromFile(localVideoFile);
        }
        return Uri.parse(videoUrl);
    }

    boolean hasEndCardAsset() {
        return localEndCardFile != null || !TextUtils.isEmpty(endCardUrl);
    }

    /**
     * Returns a File when one was found locally, otherwise the URL string, which may be null; the
     * caller must handle both types.
     */
    Object resolveEndCardSource() {
        return localEndCardFile != null ? localEndCardFile : endCardUrl;
    }

    /**
     * Follows the same File-or-String rule as the end card, applied to the icon.
     */
    Object resolveIconSource() {
        return localIconFile != null ? localIconFile : iconUrl;
    }

    File localVideoFile() {
        return localVideoFile;
    }

    String resolvedGameName() {
        // Falls back to the fixed label when game_name was absent or blank.
        return TextUtils.isEmpty(gameName) ? "Play Now" : gameName;
    }

    /**
     * For example, "  abc " becomes "abc" and "   " becomes null, so later code needs only a null
     * check.
     */
    private static String sanitize(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Trims the path before building the File; existence is checked once here, so a file deleted
     * later is not noticed by this object.
     */
    private static File fileOrNull(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path.trim());
        return file.exists() ? file : null;
    }
}
