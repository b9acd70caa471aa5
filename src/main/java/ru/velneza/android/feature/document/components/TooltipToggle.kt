package ru.velneza.android.feature.document.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Tap handler: hides the tooltip if it is shown, otherwise toggles the description.
 */
internal class TooltipToggle(
    private val tooltip: MutableState<Boolean>,
    private val showDescription: MutableState<Boolean>
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        // A tap while the tooltip is shown only dismisses it, leaving the description unchanged.
        // The tap offset is ignored.
        if (!tooltip.value) showDescription.value = !showDescription.value
        else tooltip.value = false
    }
}
