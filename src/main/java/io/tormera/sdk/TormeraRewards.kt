/*
 * Holds reward identifiers split into claimed and unclaimed lists.
 */
package io.tormera.sdk

data class TormeraRewards(val claimed: List<String>, val unclaimed: List<String>)
