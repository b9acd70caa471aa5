/*
 * Behaves like TooltipDismissFirst: each call sets the shared expanded state to false, even if it
 * already is.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.runtime.MutableState

private class TooltipDismissSecond(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
