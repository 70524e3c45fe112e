/*
 * Key-value store extension that saves and reads an AdPickerUsage record separately for each
 * AdPickerType.
 */
package io.tormera.sdk;

public interface AdPickerHolder extends KeyValueStore {

    void setAdPicker(AdPickerType adPickerType, AdPickerUsage adPickerUsage);

    AdPickerUsage getAdPicker(AdPickerType adPickerType);
}
