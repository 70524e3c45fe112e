/*
 * Holds ten string arrays, one per ad event kind, and gives the class value semantics over their
 * contents. Kotlin arrays compare and hash by identity, so equals, hashCode and toString are
 * overridden to use the content-based array functions.
 */
package io.tormera.sdk

class AdTrackers(
	val impression: Array<String>,
	val rewardClick: Array<String>,
	val rewardImpression: Array<String>,
	val skip: Array<String>,
	val adReward: Array<String>,
	val videoStart: Array<String>,
	val video1stQuartile: Array<String>,
	val videoMidpoint: Array<String>,
	val video3rdQuartile: Array<String>,
	val videoEnd: Array<String>,
) {
	/**
	 * Two instances are equal only when all ten arrays hold the same strings in the same order,
	 * even if they are different array objects.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is AdTrackers) {
			return false
		}
		if (!impression.contentEquals(other.impression)) return false
		if (!rewardClick.contentEquals(other.rewardClick)) return false
		if (!rewardImpression.contentEquals(other.rewardImpression)) return false
		if (!skip.contentEquals(other.skip)) return false
		if (!adReward.contentEquals(other.adReward)) return false
		if (!videoStart.contentEquals(other.videoStart)) return false
		if (!video1stQuartile.contentEquals(other.video1stQuartile)) return false
		if (!videoMidpoint.contentEquals(other.videoMidpoint)) return false
		if (!video3rdQuartile.contentEquals(other.video3rdQuartile)) return false
		if (!videoEnd.contentEquals(other.videoEnd)) return false
		return true
	}

	/**
	 * Uses the same ten arrays in the same order as equals, so equal instances always hash
	 * equally. An empty array contributes 1, so empty fields still shift the result.
	 */
	override fun hashCode(): Int {
		var result = impression.contentHashCode()
		result = 31 * result + rewardClick.contentHashCode()
		result = 31 * result + rewardImpression.contentHashCode()
		result = 31 * result + skip.contentHashCode()
		result = 31 * result + adReward.contentHashCode()
		result = 31 * result + videoStart.contentHashCode()
		result = 31 * result + video1stQuartile.contentHashCode()
		result = 31 * result + videoMidpoint.contentHashCode()
		result = 31 * result + video3rdQuartile.contentHashCode()
		result = 31 * result + videoEnd.contentHashCode()
		return result
	}

	/**
	 * contentToString prints the elements themselves, not the array identity.
	 */
	override fun toString(): String {
		return "StorableAdTracker(impression=${impression.contentToString()}, rewardClick=${rewardClick.contentToString()}, rewardImpression=${rewardImpression.contentToString()}, skip=${skip.contentToString()}, adReward=${adReward.contentToString()}, videoStart=${videoStart.contentToString()}, video1stQuartile=${video1stQuartile.contentToString()}, videoMidpoint=${videoMidpoint.contentToString()}, video3rdQuartile=${video3rdQuartile.contentToString()}, videoEnd=${videoEnd.contentToString()})"
	}
}
