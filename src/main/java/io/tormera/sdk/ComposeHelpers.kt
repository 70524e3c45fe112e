/*
 * Forwards vertical drags through a pointerInput block keyed on Unit, so the detector is not
 * restarted on recomposition, and returns the current values of Compose state holders.
 */
package io.tormera.sdk

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput

// Small helpers the shared composables call: a vertical drag listener and state readers.

fun Modifier.verticalDrag(onDrag: (PointerInputChange, Float) -> Unit): Modifier =
    pointerInput(Unit) { detectVerticalDragGestures { change, dragAmount -> onDrag(change, dragAmount) } }

/**
 * Reading value inside a composition records the read, so the caller recomposes when the state
 * changes.
 */
fun readFirstFloat(state: State<Float>): Float = state.value

/**
 * Works the same as readFirstFloat.
 */
fun readSecondFloat(state: State<Float>): Float = state.value

/**
 * Returns the current offset without changing it.
 */
fun MutableState<Offset>.getDragOffset(): Offset = value
