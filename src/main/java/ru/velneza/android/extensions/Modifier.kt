/*
 * Adds a click modifier that shows no visual feedback on press.
 */
package ru.velneza.android.extensions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

fun Modifier.clickWithoutIndication(enabled: Boolean = true, onClick: () -> Unit) = composed {
    // A null indication means no ripple is drawn; the handler is remembered per onClick, so
    // passing a new onClick gives a new handler.
    Modifier.clickable(
        interactionSource = MutableInteractionSource(),
        indication = null,
        enabled = enabled,
        onClick = remember(onClick) { { onClick() } }
    )
}
