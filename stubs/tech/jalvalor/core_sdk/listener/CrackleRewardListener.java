// Stand-in of the ad network's SDK: called when a rewarded ad has earned its reward, with the ad unit id.
package tech.jalvalor.core_sdk.listener;

public interface CrackleRewardListener {

    void onRewarded(String adUnitId);
}
