/*
 * Draws a flat, full-width, rectangular button whose single row holds an optional leading icon,
 * the title, and then either a switch or a trailing arrow icon. The background color, text style
 * and row content come from ButtonParams. Sizes, paddings and icon tints come from a
 * ResourcesService looked up by string keys. The onClick argument, not ButtonParams.onClick, is
 * what the button and the switch call.
 */
package ru.velneza.android.feature.view.buttons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.koin.core.context.GlobalContext
import ru.velneza.android.R
import ru.velneza.android.feature.view.switchs.DefaultSwitch
import ru.velneza.common.resources.ResourcesService

@Composable
fun CommonButton(buttonParams: ButtonParams, onClick: () -> Unit) {
    // Taken from Koin's root scope and remembered, so recompositions reuse one instance; Koin must
    // already be started, since GlobalContext.get() fails otherwise.
    val resourcesService = remember { GlobalContext.get().scopeRegistry.rootScope.get<ResourcesService>() }
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = buttonParams.color,
    )
    // Zero elevation both at rest and while pressed keeps the button flat, with no shadow
    // appearing on press.
    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
    )
    val paddingValues = PaddingValues(
        horizontal = resourcesService.getDimen("common_button.modifier.padding_horizontal"),
        vertical = resourcesService.getDimen("common_button.modifier.padding_vertical"),
    )
    androidx.compose.material.Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        elevation = elevation,
        shape = RectangleShape,
        colors = colors,
        contentPadding = paddingValues
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The leading icon is drawn only when a painter is given, and its tint comes from
            // resources rather than from ButtonParams.color.
            buttonParams.painter?.let { ic ->
                val iconColor = resourcesService.getColor("common_button.icon")
                Icon(
                    painter = ic,
                    contentDescription = buttonParams.contentDescription,
                    modifier = Modifier.size(resourcesService.getDimen("common_button.icon.modifier.size")),
                    tint = iconColor,
                )
            }
            // With isPadding set, the start padding is the icon size plus the icon-text gap, so a
            // title without an icon lines up with titles that have one; with a painter too, both
            // paddings add up. The weight with fill false caps the title at the leftover width, so
            // a long title cannot push the trailing item out of the row.
            androidx.compose.material.Text(
                text = buttonParams.title,
                modifier = Modifier
                    .padding(end = resourcesService.getDimen("common_button.text.modifier.padding_end"))
                    .then(if (buttonParams.painter != null) Modifier.padding(start = resourcesService.getDimen("common_button.text.modifier.padding_start")) else Modifier)
                    .then(if (buttonParams.isPadding) Modifier.padding(start = resourcesService.getDimen("common_button.icon.modifier.size")).padding(start = resourcesService.getDimen("common_button.text.modifier.padding_start")) else Modifier)
                    .weight(1f, false),
                style = buttonParams.textStyle
            )
            // A non-null isSwitching shows a switch with that value as its checked state; null
            // shows the arrow instead.
            if (buttonParams.isSwitching != null) {
                // The switch uses the same onClick as the button, so tapping either goes through
                // one handler.
                DefaultSwitch(checked = buttonParams.isSwitching, onClick = { onClick() })
            } else {
                Icon(
                    painter = painterResource(id = R.drawable.ic_next),
                    contentDescription = "ic_next",
                    modifier = Modifier.size(resourcesService.getDimen("common_button.next_image.modifier.size")),
                    tint = resourcesService.getColor("common_button.next_image")
                )
            }
        }
    }
}
