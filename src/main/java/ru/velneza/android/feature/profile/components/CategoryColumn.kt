/*
 * Renders one profile category as a full-width column: a title when one is given, or a top spacer
 * when it is not, then one CommonButton for each entry in subcategories. Every dimension and text
 * style is looked up from ResourcesService by a string key. The service defaults to an instance
 * that Koin's get() resolves during composition. Each button gets a new ButtonParams built from
 * the entry's display fields, and its click is forwarded to that entry's own onClick.
 */
package ru.velneza.android.feature.profile.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import org.koin.androidx.compose.get

import ru.velneza.android.feature.view.buttons.ButtonParams
import ru.velneza.android.feature.view.buttons.CommonButton
import ru.velneza.common.resources.ResourcesService

@Composable
fun CategoryColumn(
    title: String?,
    subcategories: List<ButtonParams>,
    service: ResourcesService = get(),
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null title is replaced by a spacer with only top padding, so the buttons still sit
        // below a configured gap instead of touching the column's top edge.
        if (title != null) Text(
            text = title,
            modifier = Modifier.padding(
                horizontal = service.getDimen("profile_screen.subcategory.title.modifier.padding_horizontal"),
                vertical = service.getDimen("profile_screen.subcategory.title.modifier.padding_vertical"),
            ),
            style = service.getTextStyle("profile_screen.subcategory.title"),
        ) else Spacer(
            Modifier.padding(
                top = service.getDimen("profile_screen.subcategory.settings.spacer.modifier.padding_top"),
            )
        )
        // This inner column has no width modifier, so it wraps to the widest button rather than
        // filling the outer column.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Buttons appear in list order; an empty list leaves only the title or spacer.
            subcategories.forEach { button ->
                CommonButton(
                    buttonParams = ButtonParams(
                        title = button.title,
                        isPadding = button.isPadding,
                        isSwitching = button.isSwitching,
                        painter = button.painter,
                        contentDescription = button.contentDescription,
                        color = button.color,
                        textStyle = button.textStyle,
                    ),
                    onClick = { button.onClick() },
                )
            }
        }
    }
}
