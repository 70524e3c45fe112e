/*
 * Resume state for ProcessOwner.loadAndShow, holding two saved values, the last result and a
 * label. On resume it stores the result, sets label's sign bit while keeping its lower bits, and
 * calls loadAndShow again.
 */
package io.tormera.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendContinuation(
    @JvmField val owner: ProcessOwner,
    continuation: Continuation<*>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {
    @JvmField var stateA: Any? = null
    @JvmField var stateB: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return ProcessOwner.loadAndShow(owner, this)
    }
}
