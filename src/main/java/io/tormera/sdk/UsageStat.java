/*
 * Counts SDK usage attempts as a mutable value object that Gson maps to and from JSON. The counts
 * cover initialization, showing each ad format, hiding a banner and claiming a reward. Each field
 * is read from its main JSON name or any listed alternate, but is written under the main name
 * only. equals, hashCode and toString all cover the same six counters, and the masked constructor
 * lets the no-argument form start every counter at zero.
 */
package io.tormera.sdk;

import com.google.gson.annotations.SerializedName;

public final class UsageStat {
    /**
     * Written as initialize_attempt; reading accepts either initialize_attempt or a.
     */
    @SerializedName(alternate = {"a"}, value = "initialize_attempt")
    private int initializeAttempt;
    /**
     * Reading accepts show_attempt_rewarded, c or show_attempt; writing always uses
     * show_attempt_rewarded.
     */
    @SerializedName(alternate = {"c", "show_attempt"}, value = "show_attempt_rewarded")
    private int showRewardedAttempt;
    /**
     * This counter and the two banner counters have no alternates and are read only under their
     * own names.
     */
    @SerializedName("show_attempt_interstitial")
    private int showInterstitialAttempt;
    @SerializedName("show_attempt_banner")
    private int showBannerAttempt;
    @SerializedName("hide_attempt_banner")
    private int hideBannerAttempt;
    @SerializedName(alternate = {"d"}, value = "claim_reward_attempt")
    private int claimRewardAttempt;

    public final int getClaimRewardAttempt() {
        return this.claimRewardAttempt;
    }

    public final int getHideBannerAttempt() {
        return this.hideBannerAttempt;
    }

    public final int getInitializeAttempt() {
        return this.initializeAttempt;
    }

    public final int getShowBannerAttempt() {
        return this.showBannerAttempt;
    }

    public final int getShowInterstitialAttempt() {
        return this.showInterstitialAttempt;
    }

    public final int getShowRewardedAttempt() {
        return this.showRewardedAttempt;
    }

    /**
     * These setters change fields that equals and hashCode read. An instance altered while held in
     * a HashSet, or used as a HashMap key, is no longer found there.
     */
    public final void setClaimRewardAttempt(int claimRewardAttempt) {
        this.claimRewardAttempt = claimRewardAttempt;
    }

    public final void setHideBannerAttempt(int hideBannerAttempt) {
        this.hideBannerAttempt = hideBannerAttempt;
    }

    public final void setInitializeAttempt(int initializeAttempt) {
        this.initializeAttempt = initializeAttempt;
    }

    public final void setShowBannerAttempt(int showBannerAttempt) {
        this.showBannerAttempt = showBannerAttempt;
    }

    public final void setShowInterstitialAttempt(int showInterstitialAttempt) {
        this.showInterstitialAttempt = showInterstitialAttempt;
    }

    public final void setShowRewardedAttempt(int showRewardedAttempt) {
        this.showRewardedAttempt = showRewardedAttempt;
    }

    public UsageStat(int initializeAttempt, int showRewardedAttempt, int showInterstitialAttempt, int showBannerAttempt, int hideBannerAttempt, int claimRewardAttempt) {
        this.initializeAttempt = initializeAttempt;
        this.showRewardedAttempt = showRewardedAttempt;
        this.showInterstitialAttempt = showInterstitialAttempt;
        this.showBannerAttempt = showBannerAttempt;
        this.hideBannerAttempt = hideBannerAttempt;
        this.claimRewardAttempt = claimRewardAttempt;
    }

    // Bits of mask select which arguments fall back to zero.
    public UsageStat(int initializeAttempt, int showRewardedAttempt, int showInterstitialAttempt, int showBannerAttempt, int hideBannerAttempt, int claimRewardAttempt, int mask) {
        // Mask bits follow argument order: 1, 2, 4, 8, 16, 32. With mask 5 (bits 1 and 4),
        // initializeAttempt and showInterstitialAttempt become 0, while the other four keep their
        // passed values.
        this((mask & 1) != 0 ? 0 : initializeAttempt, (mask & 2) != 0 ? 0 : showRewardedAttempt, (mask & 4) != 0 ? 0 : showInterstitialAttempt, (mask & 8) != 0 ? 0 : showBannerAttempt, (mask & 16) != 0 ? 0 : hideBannerAttempt, (mask & 32) != 0 ? 0 : claimRewardAttempt);
    }

    /**
     * 63 sets all six mask bits, so every counter starts at 0. Gson can use this no-argument
     * constructor, which leaves any counter absent from the JSON at 0.
     */
    public UsageStat() {
        this(0, 0, 0, 0, 0, 0, 63);
    }

    /**
     * Compares the six counters one by one and returns false at the first difference.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UsageStat)) {
            return false;
        }
        UsageStat usageStat = (UsageStat) other;
        if (this.initializeAttempt != usageStat.initializeAttempt) {
            return false;
        }
        if (this.showRewardedAttempt != usageStat.showRewardedAttempt) {
            return false;
        }
        if (this.showInterstitialAttempt != usageStat.showInterstitialAttempt) {
            return false;
        }
        if (this.showBannerAttempt != usageStat.showBannerAttempt) {
            return false;
        }
        if (this.hideBannerAttempt != usageStat.hideBannerAttempt) {
            return false;
        }
        return this.claimRewardAttempt == usageStat.claimRewardAttempt;
    }

    @Override
    public int hashCode() {
        // Folds the six counters with multiplier 31 in declaration order, so equal objects hash
        // equally, and int overflow simply wraps. For counters 1, 0, 0, 0, 0, 0 the result is 31^5
        // = 28629151.
        return (((((((((Integer.hashCode(this.initializeAttempt) * 31) + Integer.hashCode(this.showRewardedAttempt)) * 31) + Integer.hashCode(this.showInterstitialAttempt)) * 31) + Integer.hashCode(this.showBannerAttempt)) * 31) + Integer.hashCode(this.hideBannerAttempt)) * 31) + Integer.hashCode(this.claimRewardAttempt);
    }

    @Override
    public String toString() {
        // A fresh instance prints as UsageStat(initializeAttempt=0, showRewardedAttempt=0, and so
        // on up to claimRewardAttempt=0). Fields appear under their Java names, not their JSON
        // names.
        StringBuilder stringBuilderNewBuilder = NewStringBuilder.newBuilder("UsageStat(initializeAttempt=");
        stringBuilderNewBuilder.append(this.initializeAttempt);
        stringBuilderNewBuilder.append(", showRewardedAttempt=");
        stringBuilderNewBuilder.append(this.showRewardedAttempt);
        stringBuilderNewBuilder.append(", showInterstitialAttempt=");
        stringBuilderNewBuilder.append(this.showInterstitialAttempt);
        stringBuilderNewBuilder.append(", showBannerAttempt=");
        stringBuilderNewBuilder.append(this.showBannerAttempt);
        stringBuilderNewBuilder.append(", hideBannerAttempt=");
        stringBuilderNewBuilder.append(this.hideBannerAttempt);
        stringBuilderNewBuilder.append(", claimRewardAttempt=");
        stringBuilderNewBuilder.append(this.claimRewardAttempt);
        stringBuilderNewBuilder.append(')');
        return stringBuilderNewBuilder.toString();
    }
}
