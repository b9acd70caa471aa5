/*
 * Draws the document screen's top app bar, with a back button at the start and a share button at
 * the end, and forwards each tap to the caller's callback. The bar's colours and elevation are
 * looked up in resourcesService by dotted keys that all grow from one base path. By default the
 * service is the instance that Koin provides.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService

@Composable
fun DocumentTopBar(
    resourcesService: ResourcesService = get(),
    title: String,
    onBackClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    // The background colour uses this base key directly, while the other keys extend it, for
    // example "document_screen.top_bar.modifier.elevation".
    val path = "document_screen.top_bar"
    val modifierPath = "$path.modifier"
    val backIconPath = "$path.back_icon"
    val shareIconPath = "$path.share_icon"
    TopAppBar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = resourcesService.getColor(path),
        elevation = resourcesService.getDimen("$modifierPath.elevation")
    ) {
        // With only two children, SpaceBetween pushes the back button to the start edge and the
        // share button to the end edge.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                modifier = Modifier,
                onClick = onBackClick
            ) {
                // Each icon reads its own tint key, "document_screen.top_bar.back_icon" here, so
                // the two icons can be coloured differently.
                val backIconTint = resourcesService.getColor(backIconPath)
                Icon(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = "ic_back",
                    tint = backIconTint
                )
            }
            IconButton(
                modifier = Modifier,
                onClick = onShareClick
            ) {
                val shareIconTint = resourcesService.getColor(shareIconPath)
                Icon(
                    painter = painterResource(id = R.drawable.ic_share_node),
                    contentDescription = "ic_share_node",
                    tint = shareIconTint
                )
            }
        }
    }
}
