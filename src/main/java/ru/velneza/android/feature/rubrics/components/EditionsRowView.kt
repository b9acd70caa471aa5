/*
 * Renders a full-width block with a title above a vertical stack of tinted SVG images, one per
 * rubric, and hands each tapped rubric back to the caller. Colors, paddings, heights and the title
 * style all come from ResourcesService through string keys. By default the service is resolved
 * from the Koin global context and remembered, so the lookup runs once per composition.
 */
package ru.velneza.android.feature.rubrics.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import org.koin.core.context.GlobalContext
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.nodes.model.Rubric

/**
 * Editions are drawn in list order. An empty list leaves only the title and an empty padded
 * column.
 */
@Composable
fun EditionsRowView(
    title: String,
    editions: List<Rubric>,
    service: ResourcesService = remember { GlobalContext.get().get() },
    onRubricClick: (rubric: Rubric) -> Unit
) {
    // ImageRequest.Builder needs an Android context for every image request built below.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(service.getColor("rubrics_screen.editions")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(
                start = service.getDimen("rubrics_screen.title.modifier.padding_start"),
                top = service.getDimen("rubrics_screen.title.modifier.padding_top"),
                bottom = service.getDimen("rubrics_screen.title.modifier.padding_bottom")
            ),
            style = service.getTextStyle("rubrics_screen.title")
        )

        // Images are stacked top to bottom, and the whole stack is inset by one shared horizontal
        // padding.
        Column(
            modifier = Modifier.padding(
                horizontal = service.getDimen("rubrics_screen.editions.column.flow_row.modifier.padding_horizontal")
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A new request with an SVG decoder is built for each edition on every recomposition,
            // and edition.img is handed to Coil as the request data.
            editions.forEach { edition ->
                val imageRequest = ImageRequest.Builder(context)
                    .data(edition.img)
                    .decoderFactory(SvgDecoder.Factory())
                    .build()
                // One configured color tints every image, which replaces its drawn colors.
                val colorFilter = ColorFilter.tint(
                    color = service.getColor("rubrics_screen.editions.images")
                )

                // Clicks show no ripple or other indication, and a new MutableInteractionSource is
                // created on each recomposition.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = "editions_image",
                    modifier = Modifier
                        .padding(
                            bottom = service.getDimen("rubrics_screen.editions.column.flow_row.image.modifier.padding_bottom")
                        )
                        .height(
                            service.getDimen("rubrics_screen.editions.column.flow_row.image.modifier.height")
                        )
                        .clickable(
                            interactionSource = MutableInteractionSource(),
                            indication = null
                        ) {
                            // The tapped Rubric is passed back to the caller as is.
                            onRubricClick(edition)
                        },
                    colorFilter = colorFilter
                )
            }
        }
    }
}
