// Stand-in of the ad network's SDK: the user's privacy choices, kept as given.
package tech.jalvalor.core_sdk;

public final class CrackleSettings {

    public static final CrackleSettings INSTANCE = new CrackleSettings();

    private volatile boolean gdprConsent;

    private CrackleSettings() {
    }

    public void setGdprConsent(boolean gdprConsent) {
        this.gdprConsent = gdprConsent;
    }

    public boolean getGdprConsent() {
        return gdprConsent;
    }
}
