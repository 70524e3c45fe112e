package io.tormera.sdk
