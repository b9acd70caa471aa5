/*
 * Draws the close drawable as an icon, tinted with the color that ResourcesService gives for the
 * gallery top bar icon key.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService

@Composable
internal fun CloseIconContent(res: ResourcesService) {
    Icon(
        painter = painterResource(id = R.drawable.ic_close),
        contentDescription = "ic_close",
        tint = res.getColor("zoomable_gallery.top_bar.icon")
    )
}
