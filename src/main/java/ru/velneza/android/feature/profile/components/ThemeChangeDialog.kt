/*
 * Draws a titled row of three theme buttons (system, light, dark) and reports which one the user
 * taps through a callback. Each button is styled as selected only when its theme equals the passed
 * variant: it gets the enabled background, icon and content color, and its share of the row width
 * animates to a larger weight. All text, colors, dimensions and text styles are looked up by key
 * from a ResourcesService, which defaults to the instance in the Koin root scope. The widget keeps
 * no selection state of its own, so the caller must pass the new variant back in for a tap to
 * show.
 */
package ru.velneza.android.feature.profile.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import org.koin.core.context.GlobalContext
import ru.velneza.android.R
import ru.velneza.android.extensions.clickWithoutIndication
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.profile.state.ThemeVariant

/**
 * The variant parameter may be null, and then no button matches, so all three stay in the disabled
 * style at weight 1.
 */
@Composable
fun ThemeChangeWidget(
    service: ResourcesService = remember { GlobalContext.get().scopeRegistry.rootScope.get<ResourcesService>() },
    variant: ThemeVariant?,
    onThemeClick: (ThemeVariant) -> Unit
) {
    // These four colors are chosen per button below by comparing its theme with variant, so
    // exactly one button is styled as enabled whenever variant is non-null.
    val enabledColor = service.getColor("profile_screen.subcategory.settings.theme_variant.enabled")
    val disabledColor = service.getColor("profile_screen.subcategory.settings.theme_variant.disabled")
    val enabledContentColor = service.getColor("profile_screen.subcategory.settings.theme_variant.content.enabled")
    val disabledContentColor = service.getColor("profile_screen.subcategory.settings.theme_variant.content.disabled")
    // The list order sets the left-to-right order of the buttons and the order of their remembered
    // Animatable slots below.
    val buttons: List<ThemeButton> = listOf(
        ThemeButton(
            R.drawable.ic_theme_system_enabled,
            R.drawable.ic_theme_system_disabled,
            ThemeVariant.SYSTEM,
            service.getString("profile_screen.subcategory.settings.theme_variants.system")
        ),
        ThemeButton(
            R.drawable.ic_theme_light_enabled,
            R.drawable.ic_theme_light_disabled,
            ThemeVariant.LIGHT,
            service.getString("profile_screen.subcategory.settings.theme_variants.light")
        ),
        ThemeButton(
            R.drawable.ic_theme_dark_enabled,
            R.drawable.ic_theme_dark_disabled,
            ThemeVariant.DARK,
            service.getString("profile_screen.subcategory.settings.theme_variants.dark")
        ),
    )

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(
            text = service.getString("profile_screen.subcategory.settings.dialog_title"),
            style = service.getTextStyle("profile_screen.subcategory.title"),
            modifier = Modifier.padding(
                horizontal = service.getDimen("profile_screen.subcategory.title.modifier.padding_horizontal"),
                vertical = service.getDimen("profile_screen.subcategory.title.modifier.padding_horizontal")
            ),
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(
                service.getDimen("profile_screen.subcategory.settings.theme_variants.row.modifier.inset")
            ),
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = service.getDimen("profile_screen.subcategory.settings.theme_variants.row.modifier.padding_horizontal")
                )
        ) {
            buttons.forEach {
                // "weight" animation
                val animatable = remember { Animatable(if (it.theme == variant) 1.5f else 1f) }

                Column(
                    verticalArrangement = Arrangement.spacedBy(
                        space = service.getDimen("profile_screen.subcategory.settings.theme_variants.row.buttons.modifier.inset"),
                        alignment = Alignment.CenterVertically
                    ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .height(service.getDimen("profile_screen.subcategory.settings.theme_variants.row.buttons.modifier.height"))
                        .background(
                            if (it.theme == variant) enabledColor
                            else disabledColor,
                            RoundedCornerShape(
                                service.getDimen("profile_screen.subcategory.settings.theme_variants.row.buttons.modifier.radius")
                            )
                        )
                        .clickWithoutIndication { onThemeClick(it.theme) }
                        .weight(animatable.value)
                ) {
                    Icon(
                        painter = painterResource(if (it.theme == variant) it.image else it.disabled),
                        contentDescription = "",
                        tint = if (it.theme == variant) enabledContentColor else disabledContentColor
                    )

                    Text(
                        text = it.text,
                        color = if (it.theme == variant) enabledContentColor
                        else disabledContentColor,
                        style = service.getTextStyle("profile_screen.subcategory.settings.theme_variants"),
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                }
                // Keyed on variant, so a new selection cancels any running animation and restarts
                // it for all three buttons: the newly selected one grows to 1.5 and the previous
                // one shrinks back to 1.
                LaunchedEffect(variant) {
                    if (it.theme == variant) animatable.animateTo(1.5f)
                    else animatable.animateTo(1f)
                }
            }
        }
    }
}
