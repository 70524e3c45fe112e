/*
 * Maps each LogLevel to an android.util.Log priority and routes every Logger helper into
 * log(level, msg, t), which makes one Log.println call under logTag. The helpers only fix the
 * level and build the text: tag-taking forms put "tag: " before the message, lambda forms call the
 * lambda straight away, and the named event helpers, such as the app sheet ones, write fixed DEBUG
 * or INFO texts.
 */
package io.tormera.sdk

import android.util.Log

/**
 * priority holds the android.util.Log constant itself, so log hands it to Log.println without any
 * translation.
 */
enum class LogLevel(val priority: Int) { VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR) }

/**
 * The SDK's logger: every member writes to logcat under [logTag]. Implementations only name the tag.
 */
interface Logger {
    val logTag: String get() = "Tormera"

    fun log(level: LogLevel, msg: String, t: Throwable? = null) {
        // With a throwable, its stack trace text follows a newline inside the same logcat entry.
        Log.println(level.priority, logTag, if (t == null) msg else msg + '\n' + Log.getStackTraceString(t))
    }

    fun log(msg: String, t: Throwable? = null) = log(LogLevel.DEBUG, msg, t)
    fun d(msg: String) = log(LogLevel.DEBUG, msg)
    /**
     * No level check comes first: the lambda runs on every call, even where logcat hides DEBUG
     * output.
     */
    fun d(message: () -> String) = log(LogLevel.DEBUG, message())
    /**
     * The tag only prefixes the message and the logcat tag stays logTag, so d("Net", "up", null)
     * writes "Net: up" under logTag.
     */
    fun d(tag: String, msg: String, t: Throwable?) = log(LogLevel.DEBUG, "$tag: $msg", t)
    fun debug(msg: String) = d(msg)
    fun debug(message: () -> String) = d(message)
    fun logDebug(tag: String, msg: String) = d(tag, msg, null)
    /**
     * An anonymous source class has an empty simple name, so the message then starts with ": ".
     */
    fun logD(source: Any, msg: String, t: Throwable?) = d(source.javaClass.simpleNameOrEmpty, msg, t)
    fun logIfDebug(message: () -> String) = d(message)
    fun show(msg: String) = d(msg)
    fun trace(message: () -> String) = log(LogLevel.VERBOSE, message())
    fun v(msg: String = "") = log(LogLevel.VERBOSE, msg)
    fun i(msg: String = "") = log(LogLevel.INFO, msg)
    fun info(message: () -> String) = i(message())
    fun warn(msg: String) = log(LogLevel.WARN, msg)
    fun warn(message: () -> String) = warn(message())
    fun e(msg: String) = log(LogLevel.ERROR, msg)
    fun e(message: () -> String) = e(message())
    fun error(msg: String) = e(msg)
    fun logError(msg: String) = e(msg)
    fun logError(tag: String, msg: String, t: Throwable? = null) = log(LogLevel.ERROR, "$tag: $msg", t)

    /** Logs that [source] was called. */
    fun D(source: Any) = d(source.javaClass.simpleNameOrEmpty)

    fun adapterPolicyAlertInfo() = i("adapter policy alert shown")
    fun adjustIdFileNotFound() = d("adjust id file not found")
    fun adjustIdReadSuccess(msg: String) = d(msg)

    // App sheet (AppSheetManager)
    fun logIgnoringCampaignsFeatureDisabled() = d("appSheet - ignoring campaigns, feature disabled")
    fun logIgnoringRewardsFeatureDisabled() = d("appSheet - ignoring rewards, feature disabled")
    fun logRefreshSkippedOffline() = d("appSheet.refresh - skipped, offline")
    fun logRefreshSkippedInProgress() = d("appSheet.refresh - skipped, in progress")
    fun logRefreshCampaigns() = d("appSheet.refresh - campaigns")
    fun logRefreshAll(apps: String) = d("appSheet.refresh - all: $apps")
    fun logRefreshAllCached(count: Int, apps: String) = d("appSheet.refresh - cached $count: $apps")
    fun logRefreshFinished() = d("appSheet.refresh - finished")
    fun logRewardsLoaded() = d("appSheet - rewards loaded")
    fun logEnqueueCampaigns() = d("appSheet - enqueue campaigns")
    fun logEnqueueProducts(products: Any?) = d("appSheet - enqueue products: $products")
    fun logCreateComposable(appName: String, source: Any?) = d("appSheet - create composable: $appName, $source")
    fun logShowNotEnqueued(appName: String) = d("appSheet - show, not enqueued: $appName")
}
