// Stand-in of the ad network's SDK: which mediation a piece of mediation data comes from.
package tech.jalvalor.core_sdk.core;

public enum x1 {
    IS,
    AdMob
}
