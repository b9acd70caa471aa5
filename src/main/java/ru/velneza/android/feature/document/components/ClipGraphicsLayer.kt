package ru.velneza.android.feature.document.components

import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Graphics layer block that clips content to its bounds.
 */
internal object ClipGraphicsLayer : (GraphicsLayerScope) -> Unit {

    /**
     * Anything drawn past the layer's bounds is cut off.
     */
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.clip = true
    }
}
