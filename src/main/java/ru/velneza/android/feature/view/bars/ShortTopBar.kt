/*
 * Draws a full-width coloured top bar with an optional icon button at the top-left and any number
 * of icon buttons packed against the right edge, each built from an IconButtonParam.
 */
package ru.velneza.android.feature.view.bars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import org.koin.androidx.compose.get

import ru.velneza.android.feature.view.buttons.IconButtonParam
import ru.velneza.common.resources.ResourcesService

/**
 * Since the vararg follows a defaulted parameter, passing buttons positionally also needs a
 * leading value, which may be null.
 */
@Composable
fun ShortTopBar(
    color: Color,
    leadingButtonParams: IconButtonParam? = null,
    vararg buttonParams: IconButtonParam,
    res: ResourcesService = get(),
) {
    // Box stacks its children, so the leading button and the trailing row overlap in one area.
    Box(modifier = Modifier.background(color).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        if (leadingButtonParams != null) IconButton(onClick = leadingButtonParams.onClick, modifier = Modifier.align(Alignment.TopStart)) {
            Icon(painter = leadingButtonParams.painter, contentDescription = leadingButtonParams.contentDescription, tint = leadingButtonParams.color)
        }
        Row(
            modifier = Modifier.fillMaxWidth().align(Alignment.TopEnd),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Buttons keep argument order; with none, only the leading button shows.
            for (param in buttonParams) {
                IconButton(onClick = param.onClick) {
                    Icon(painter = param.painter, contentDescription = param.contentDescription, tint = param.color)
                }
            }
        }
    }
}
