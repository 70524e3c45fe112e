/*
 * Generic single-method consumer that receives one value of type T.
 */
package io.tormera.sdk;

public interface Callback<T> {

    void accept(T t);
}
