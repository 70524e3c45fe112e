package io.tormera.sdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A store whose changes can be watched (the analytics and tracker-event stores): changed runs
 * after each write; the returned handle's block stops it.
 */
public interface Releasable {

    DeferredBlock observeEvents(Function0<Unit> changed);
}
