/*
 * Holds three strings named high, med and low, compared by value.
 */
package io.tormera.sdk

data class StorableAdSource(val high: String, val med: String, val low: String)
