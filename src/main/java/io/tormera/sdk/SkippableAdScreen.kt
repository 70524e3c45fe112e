/*
 * Base for ad screens whose close delay, auto-start, close-button visibility and skippability come
 * from settings(). Skipping sends SKIP_TO_COMPLETION to the given action.
 */
package io.tormera.sdk

internal abstract class SkippableAdScreen(
    context: ShowContext,
    logger: Logger,
) : BaseShow(context, logger) {
    /**
     * Each setting is read once when the object is built, so later changes to settings() are not
     * seen.
     */
    private val closeDelay = settings().closeDelay()
    private val autoStart = settings().autoStart()
    private val hasCloseButton = !settings().isCloseButtonHidden()
    private val isSkippable = settings().skippable()

    override fun skipToCompletion(action: (PlaybackAction) -> Unit) {
        action.invoke(PlaybackAction.SKIP_TO_COMPLETION)
    }

    override fun getCloseDelay() = closeDelay
    fun isSkippable() = isSkippable
    fun hasCloseButton() = hasCloseButton
    override fun isAutoStart() = autoStart

    /**
     * A non-null error goes to its handleShowError; a null one tells the listener the show
     * completed.
     */
    override fun onShowError(error: ShowError?) {
        logger.i()
        when {
            error != null -> error.handleShowError()
            else -> listener.onShowCompleted()
        }
    }
}
