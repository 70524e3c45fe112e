// Stand-in of the ad network's SDK: one piece of mediation data, its source and its value.
package tech.jalvalor.core_sdk.core;

public final class t1 {

    private final x1 source;
    private final String value;

    public t1(x1 source, String value) {
        this.source = source;
        this.value = value;
    }

    public x1 getSource() {
        return source;
    }

    public String getValue() {
        return value;
    }
}
