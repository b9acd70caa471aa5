/*
 * Each call creates a new observable Boolean state starting at true, never shared.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ZoomableGalleryShowDescriptionState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(true)
    }
}
