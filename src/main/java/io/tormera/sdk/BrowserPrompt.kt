package io.tormera.sdk

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The privacy prompt of a fullscreen ad: the privacy text with a button that opens the policy
 * link through [load] and one that closes the prompt through [exit].
 */
object BrowserPrompt {
    @Composable
    fun Content(load: (String) -> Unit, exit: () -> Unit) {
        val link = stringResource(R.string.privacy_policy_link)
        AlertDialog(
            onDismissRequest = exit,
            text = {
                Text(stringResource(R.string.privacy_first) + stringResource(R.string.privacy_policy) + stringResource(R.string.privacy_last))
            },
            confirmButton = { TextButton(onClick = exit) { Text(stringResource(R.string.ok)) } },
            dismissButton = { TextButton(onClick = { load(link) }) { Text(stringResource(R.string.privacy_policy)) } },
        )
    }
}
