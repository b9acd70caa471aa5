/*
 * Returns a new mutable Int state that starts at zero on every call.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PlaceholderHeightState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
