package io.tormera.sdk;

/** Holds something to let go of when its owner is done. */
public interface Releasable {

    void release();
}
