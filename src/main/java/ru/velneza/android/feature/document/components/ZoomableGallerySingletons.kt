/*
 * Holds one shared composable lambda that renders nothing, for reuse.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.runtime.Composable

internal object ZoomableGallerySingletons {
    val emptyContent: @Composable () -> Unit = @Composable {}
}
