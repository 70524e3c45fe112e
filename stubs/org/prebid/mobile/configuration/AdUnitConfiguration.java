// Stand-in for the ad SDK's ad unit settings (outside code): config id, format, sizes, imp ORTB config.
package org.prebid.mobile.configuration;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdFormat;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class AdUnitConfiguration {
    private final String fingerprint = UUID.randomUUID().toString();
    private final Set<AdSize> sizes = new LinkedHashSet<>();
    private String configId;
    private AdFormat adFormat;
    private String impOrtbConfig;

    public void setConfigId(String configId) { this.configId = configId; }

    public String getConfigId() { return configId; }

    public void setAdFormat(AdFormat adFormat) { this.adFormat = adFormat; }

    public void addSize(AdSize size) { sizes.add(size); }

    public void addSizes(AdSize... more) { sizes.addAll(Arrays.asList(more)); }

    public Set<AdSize> getSizes() { return sizes; }

    public void setImpOrtbConfig(String json) { impOrtbConfig = json; }

    public String getImpOrtbConfig() { return impOrtbConfig; }

    /** One per configuration, the key its plug-in listeners are registered under. */
    public String getFingerprint() { return fingerprint; }
}
