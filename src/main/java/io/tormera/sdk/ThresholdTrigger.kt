/*
 * Calls jobProvider, discarding the returned Job, each time a progress value above 30 is passed
 * in.
 */
package io.tormera.sdk

import kotlinx.coroutines.Job

class ThresholdTrigger(private val jobProvider: () -> Job) : (Any?) -> Unit {

  override fun invoke(progress: Any?) {
    // The cast throws when progress is null or not a Number.
    if ((progress as Number).toFloat() > PROGRESS_THRESHOLD) {
      jobProvider()
    }
  }

  companion object {
    const val PROGRESS_THRESHOLD = 30.0f
  }
}
