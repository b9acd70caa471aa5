/*
 * Draws a large top bar as a column filled with the given color: a fixed-height action row on top,
 * with an optional title below it. The action row puts the optional leading icon button at the
 * start, then a flexible spacer, then the caller's trailing content at the end. Heights and
 * paddings come from dimension keys looked up through the injected ResourcesService. TrailingIcons
 * is one way to fill the trailing slot.
 */
package ru.velneza.android.feature.view.bars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.koin.androidx.compose.get
import ru.velneza.android.feature.view.TextParams
import ru.velneza.android.feature.view.buttons.IconButtonParam
import ru.velneza.common.resources.ResourcesService

@Composable
fun LargeTopBar(
    title: TextParams? = null,
    color: Color,
    leadingButtonParams: IconButtonParam? = null,
    trailingContent: @Composable (RowScope.() -> Unit)? = null,
    res: ResourcesService = get()
) {
    Column(
        modifier = Modifier
            .background(color = color)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The row height comes from a resource key, so the buttons stay the same height whether or
        // not a title follows.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(res.getDimen("large_top_bar.modifier.height")),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Inside apply, a bare color would resolve to the bar's color parameter rather than
            // the button's. That is why the tint uses this.color.
            leadingButtonParams?.apply {
                IconButton(
                    onClick = onClick
                ) {
                    Icon(
                        painter = painter,
                        contentDescription = contentDescription,
                        tint = this.color
                    )
                }
            }

            // The weighted spacer takes all leftover width, so trailing content stays at the right
            // edge even when there is no leading button.
            Spacer(modifier = Modifier.weight(weight = 1f))

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Passing the inner RowScope lets trailing content use row modifiers. A null slot
                // leaves an empty row.
                trailingContent?.invoke(this)
            }
        }

        // With no title, the bar is only as tall as the action row.
        title?.apply {
            Text(
                modifier = Modifier.padding(
                    start = res.getDimen("large_top_bar.title.modifier.padding_horizontal"),
                    end = res.getDimen("large_top_bar.title.modifier.padding_horizontal"),
                    bottom = res.getDimen("large_top_bar.title.modifier.padding_bottom"),
                ),
                text = this.text,
                style = this.style
            )
        }
    }
}

@Composable
fun TrailingIcons(
    vararg trailingIcons: IconButtonParam
) {
    // Buttons appear left to right in argument order. An empty vararg draws nothing.
    trailingIcons.forEach { button ->
        IconButton(
            onClick = button.onClick
        ) {
            Icon(
                painter = button.painter,
                contentDescription = button.contentDescription,
                tint = button.color
            )
        }
    }
}
