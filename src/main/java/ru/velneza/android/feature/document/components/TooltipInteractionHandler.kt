/*
 * Handles one interaction. A press waits 400 ms, then sets expanded to true and disables the
 * button. Every call then re-enables the button 50 ms later.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun handleTooltipInteraction(
    interaction: Interaction,
    expanded: MutableState<Boolean>,
    isEnabledButton: MutableState<Boolean>
) {
    if (interaction is PressInteraction.Press) {
        delay(400)
        expanded.value = true
        isEnabledButton.value = false
    }
    // This step also runs for interactions that are not presses, so each call ends with the button
    // enabled.
    delay(50)
    isEnabledButton.value = true
}
