/*
 * Each invocation returns a new WebViewCleaner tied to the owner; the effect scope is unused.
 */
package io.tormera.sdk

import androidx.compose.runtime.DisposableEffectScope

internal class DisposableEffectFactory(
    private val owner: EffectOwner
) : (DisposableEffectScope) -> WebViewCleaner {
    override fun invoke(scope: DisposableEffectScope): WebViewCleaner = WebViewCleaner(owner)
}
