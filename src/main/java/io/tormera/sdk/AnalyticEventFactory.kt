package io.tormera.sdk

/** The one factory AnalyticEvent's companion holds; no caller asks it for anything yet. */
internal class AnalyticEventFactory
