/*
 * Shows a Material alert dialog with the message as its title and the description as its body.
 * Every choice goes out through the caller's two callbacks.
 */
package io.tormera.sdk

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * The fullscreen ad's two-button dialog. Dismissing it (back or outside tap) counts as the
 * negative choice.
 */
object DialogScreen {
    /**
     * Stateless: the dialog stays on screen while the caller composes it, and a click does not
     * hide it by itself.
     */
    @Composable
    fun Content(
        message: String,
        description: String,
        positiveButtonText: String,
        negativeButtonText: String,
        onPositiveClick: () -> Unit,
        onNegativeClick: () -> Unit,
    ) {
        // The positive button fills the confirm slot and the negative one the dismiss slot;
        // Material lays them out.
        AlertDialog(
            onDismissRequest = onNegativeClick,
            title = { Text(message) },
            text = { Text(description) },
            confirmButton = { TextButton(onClick = onPositiveClick) { Text(positiveButtonText) } },
            dismissButton = { TextButton(onClick = onNegativeClick) { Text(negativeButtonText) } },
        )
    }
}
