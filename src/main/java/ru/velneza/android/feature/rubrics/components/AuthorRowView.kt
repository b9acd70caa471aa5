/*
 * Renders a titled group of rubric authors as a vertical list, taking every dimension, color and
 * text style by string key from a ResourcesService pulled from the Koin root scope when none is
 * passed. AuthorRowView stacks an optional divider, the title and one AuthorItem per author. Each
 * AuthorItem shows a circular image beside the author name. A tap on any row sends that row's
 * Rubric back through onRubricClick. Nothing is remembered between compositions, so the output
 * depends only on the arguments and the resolved resource keys.
 */
package ru.velneza.android.feature.rubrics.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import coil.compose.AsyncImage
import org.koin.core.context.GlobalContext
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.nodes.model.Rubric

/**
 * Draws one group: the caller's title followed by a tappable row for each Rubric in authors.
 */
@Composable
fun AuthorRowView(
    title: String,
    authors: List<Rubric>,
    isDivider: Boolean,
    service: ResourcesService = GlobalContext.get().scopeRegistry.rootScope.get(),
    onRubricClick: (Rubric) -> Unit
) {
    // The bottom padding on the whole column sets the gap before the next group.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = service.getDimen("rubrics_screen.author.modifier.padding_bottom")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When isDivider is false, the group starts directly with its title, with no separating
        // line.
        if (isDivider) {
            Divider(
                modifier = Modifier.padding(
                    horizontal = service.getDimen("rubrics_screen.divider.modifier.padding_horizontal")
                ),
                color = service.getColor("rubrics_screen.divider")
            )
        }
        Text(
            text = title,
            modifier = Modifier.padding(
                start = service.getDimen("rubrics_screen.title.modifier.padding_start"),
                top = service.getDimen("rubrics_screen.title.modifier.padding_top"),
                bottom = service.getDimen("rubrics_screen.title.modifier.padding_bottom")
            ),
            style = service.getTextStyle("rubrics_screen.title")
        )
        // Rows keep the list order. An empty list still draws the title and optional divider. Each
        // row's click passes its Rubric unchanged to onRubricClick.
        authors.forEach { AuthorItem(author = it) { author -> onRubricClick(author) } }
    }
}

@Composable
fun AuthorItem(
    author: Rubric,
    service: ResourcesService = GlobalContext.get().scopeRegistry.rootScope.get(),
    onRubricClick: (Rubric) -> Unit) {
    // The padding is applied before clickable, so the padded margin does not take taps. Because
    // indication is null, a tap shows no ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = service.getDimen("rubrics_screen.author_item.row.modifier.padding_horizontal"))
            .padding(bottom = service.getDimen("rubrics_screen.author_item.row.modifier.padding_bottom"))
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                onClick = { onRubricClick(author) }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The top padding comes after size and border, so it insets the loaded image inside the
        // clipped circle and leaves the background color visible above it.
        AsyncImage(
            model = author.img,
            contentDescription = "author_image",
            modifier = Modifier
                .clip(CircleShape)
                .background(service.getColor("rubrics_screen.author_item.row.image"))
                .size(service.getDimen("rubrics_screen.author_item.row.image.modifier.size"))
                .border(
                    width = service.getDimen("rubrics_screen.author_item.row.image.modifier.border"),
                    color = service.getColor("rubrics_screen.author_item.row.image_border_color"),
                    shape = CircleShape
                )
                .padding(top = service.getDimen("rubrics_screen.author_item.row.image.modifier.padding_top"))
        )
        // A null name is drawn as empty text. Alignment is forced to Start whatever the looked-up
        // style sets.
        Text(
            text = author.name ?: "",
            modifier = Modifier.padding(
                start = service.getDimen("rubrics_screen.author_item.row.title.modifier.padding_start")
            ),
            style = service.getTextStyle("rubrics_screen.author_item.row.title").copy(
                textAlign = TextAlign.Start
            )
        )
    }
}
