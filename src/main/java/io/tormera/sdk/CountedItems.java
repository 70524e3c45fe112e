/*
 * Holds a list of string items set by the caller and reports a count.
 */
package io.tormera.sdk;

import java.util.List;

public interface CountedItems {

    void setItems(List<String> list);

    int getCount();
}
