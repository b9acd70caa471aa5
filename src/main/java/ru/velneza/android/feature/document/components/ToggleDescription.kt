/*
 * Callback with no arguments that flips a shared Boolean state on every call, true to false and
 * back.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.runtime.MutableState

private class ToggleDescription(private val showDescription: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDescription.value = !showDescription.value
    }
}
