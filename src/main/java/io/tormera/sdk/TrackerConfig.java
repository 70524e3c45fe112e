/*
 * Immutable tracker settings made of a timeout and a limit. Gson reads them from JSON under the
 * keys timeout and limit. Two instances are equal when both fields match.
 */
package io.tormera.sdk;

import com.google.gson.annotations.SerializedName;

public final class TrackerConfig {

    @SerializedName("timeout")
    private final long timeout;

    @SerializedName("limit")
    private final int limit;

    public TrackerConfig(long timeout, int limit) {
        this.timeout = timeout;
        this.limit = limit;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final long getTimeout() {
        return this.timeout;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // This check also returns false for a null argument.
        if (!(obj instanceof TrackerConfig)) {
            return false;
        }
        TrackerConfig trackerConfig = (TrackerConfig) obj;
        return this.timeout == trackerConfig.timeout && this.limit == trackerConfig.limit;
    }

    @Override
    public int hashCode() {
        // The hash is the limit's hash plus 31 times the timeout's hash. For example, a timeout of
        // 2 and a limit of 5 give 5 + 62 = 67.
        return Integer.hashCode(this.limit) + (Long.hashCode(this.timeout) * 31);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The text uses the name TrackerConfigDTO, not the class name. For example, it prints
        // TrackerConfigDTO(timeout=2, limit=5).
        sb.append("TrackerConfigDTO(timeout=");
        sb.append(this.timeout);
        sb.append(", limit=");
        sb.append(this.limit);
        sb.append(')');
        return sb.toString();
    }
}
