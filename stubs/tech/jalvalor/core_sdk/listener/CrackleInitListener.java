// Stand-in of the ad network's SDK: called when the SDK has been initialised.
package tech.jalvalor.core_sdk.listener;

public interface CrackleInitListener {

    void onInitialized();
}
