/*
 * Builds the app's bottom navigation bar from a fixed list of four destinations, styled through
 * ResourcesService keys. The list is built once, with labels looked up from Koin's global
 * container, so Koin must be started before the list is first read. BottomBar draws one Material
 * item per entry and marks as selected the one whose route equals currentRoute. It reports taps
 * through onButtonClick, leaving the actual navigation and the current-route state to the caller.
 */
package ru.velneza.android.feature.mainNavigation

import androidx.compose.material.BottomNavigationItem as MaterialBottomNavigationItem
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomNavigation
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import org.koin.androidx.compose.get
import org.koin.java.KoinJavaComponent

import ru.velneza.android.R
import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.common.resources.ResourcesService

/**
 * As a top-level value, the labels are resolved once when the list is first read and are not
 * refreshed if the resource strings change later; the list order is the left-to-right order of the
 * buttons.
 */
val bottomNavigationItems = listOf(
    BottomNavigationItem(
        route = ScreenRoute.Main,
        iconId = R.drawable.ic_logo,
        iconContentDescription = "ic_logo",
        label = KoinJavaComponent.getKoin().get<ResourcesService>().getString("bottom_bar.buttons.titles.main")
    ),
    BottomNavigationItem(
        route = ScreenRoute.Rubrics,
        iconId = R.drawable.ic_rubrics,
        iconContentDescription = "ic_rubrics",
        label = KoinJavaComponent.getKoin().get<ResourcesService>().getString("bottom_bar.buttons.titles.rubrics")
    ),
    BottomNavigationItem(
        route = ScreenRoute.Search,
        iconId = R.drawable.ic_search,
        iconContentDescription = "ic_search",
        label = KoinJavaComponent.getKoin().get<ResourcesService>().getString("bottom_bar.buttons.titles.search")
    ),
    BottomNavigationItem(
        route = ScreenRoute.Profile,
        iconId = R.drawable.ic_settings,
        iconContentDescription = "ic_settings",
        label = KoinJavaComponent.getKoin().get<ResourcesService>().getString("bottom_bar.buttons.titles.profile")
    )
)

/**
 * The selected tab comes only from currentRoute, so the caller must update it after onButtonClick
 * or the highlight stays on the old item.
 */
@Composable
fun BottomBar(
    currentRoute: ScreenRoute,
    service: ResourcesService = get(),
    onButtonClick: (ScreenRoute) -> Unit
) {
    // Both colors are fetched once per composition and shared by every item's icon, label and
    // content colors.
    val defaultIconColor = service.getColor("bottom_bar.buttons.icons.default")
    val selectedIconColor = service.getColor("bottom_bar.buttons.icons.selected")
    val bottomBarElevation = service.getDimen("bottom_bar.modifier.elevation")

    BottomNavigation(
        modifier = Modifier
            .height(service.getDimen("bottom_bar.modifier.height"))
            .navigationBarsPadding(),
        backgroundColor = service.getColor("bottom_bar"),
        elevation = bottomBarElevation
    ) {
        // Selection is route equality: with currentRoute = ScreenRoute.Search, only the third item
        // gets the selected tint and the filled rounded background, while the others are
        // default-tinted on a transparent box. If no item's route matches, none is highlighted.
        bottomNavigationItems.forEach { item ->
            val isSelected = currentRoute == item.route
            // This is the Material item composable, imported under another name than the data
            // class of the same name used in the list above.
            MaterialBottomNavigationItem(
                selected = isSelected,
                onClick = { onButtonClick(item.route) },
                icon = {
                    Box(
                        modifier = Modifier
                            .height(service.getDimen("bottom_bar.buttons.icons.background.modifier.height"))
                            .width(service.getDimen("bottom_bar.buttons.icons.background.modifier.width"))
                            .background(
                                color = if (currentRoute == item.route) service.getColor("bottom_bar.buttons.icons.background") else Color.Transparent,
                                shape = RoundedCornerShape(50.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The painter comes from the drawable id stored in the item, and the
                        // content description is the fixed text from the list rather than a
                        // resource lookup.
                        Icon(
                            painter = painterResource(id = item.iconId),
                            contentDescription = item.iconContentDescription,
                            tint = if (currentRoute == item.route) selectedIconColor else defaultIconColor
                        )
                    }
                },
                label = {
                    Text(
                        text = item.label,
                        color = if (currentRoute == item.route) selectedIconColor else defaultIconColor,
                        style = service.getTextStyle("bottom_bar.buttons.label")
                    )
                },
                selectedContentColor = selectedIconColor,
                unselectedContentColor = defaultIconColor
            )
        }
    }
}
