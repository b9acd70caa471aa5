/*
 * Draws the main screen's top bar as a tab row with one tab per MainTabItem value and reports tab
 * clicks through onTabClick. Colors, sizes, titles and text style come from ResourcesService. By
 * default the service is resolved from Koin.
 */
package ru.velneza.android.feature.main.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.get
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.main.state.MainTabItem

@Composable
fun MainTopBar(
    res: ResourcesService = get(),
    currentTab: MainTabItem,
    onTabClick: (MainTabItem) -> Unit
) {
    // Every resource key below is built from this prefix, for example
    // "main_screen.top_bar.tab_indicator" for the indicator color.
    val resourcesPath = "main_screen.top_bar"
    // Empty PaddingValues removes the bar's default content padding, so the tab row can fill the
    // whole bar.
    TopAppBar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = res.getColor(resourcesPath),
        contentPadding = PaddingValues()
    ) {
        // Selection and the indicator use the enum ordinal as a tab index. This holds because the
        // tabs below are emitted in values() order. With currentTab = Feed (ordinal 1), the
        // indicator is placed at the second tab position.
        TabRow(
            selectedTabIndex = currentTab.ordinal,
            modifier = Modifier.fillMaxSize(),
            backgroundColor = res.getColor(resourcesPath),
            contentColor = res.getColor("$resourcesPath.tab_indicator"),
            indicator = {
                Box(
                    modifier = Modifier
                        .tabIndicatorOffset(it[currentTab.ordinal])
                        .height(res.getDimen("$resourcesPath.tab_indicator.modifier.height"))
                        .padding(horizontal = res.getDimen("$resourcesPath.tab_indicator.modifier.padding_horizontal"))
                        .padding(bottom = 1.dp) // todo нужен пиксель
                        .background(
                            color = res.getColor("$resourcesPath.tab_indicator"),
                            shape = RoundedCornerShape(topStart = 100.dp, topEnd = 100.dp)
                        )
                )
            },
            // todo divider
        ) {
            // The when has no else branch, so it must cover every MainTabItem value. A new value
            // needs its own title key here before this compiles.
            MainTabItem.values().forEachIndexed { index, item ->
                val itemTitle = when (item) {
                    MainTabItem.Main -> res.getString("$resourcesPath.main")
                    MainTabItem.Feed -> res.getString("$resourcesPath.feed")
                }
                // The click lambda is remembered per onTabClick and index, so a recomposition
                // keeps the same instance. It maps the index back to the enum through values().
                Tab(
                    selected = currentTab.ordinal == index,
                    onClick = remember(onTabClick, index) { { onTabClick(MainTabItem.values()[index]) } },
                    text = {
                        Text(
                            text = itemTitle,
                            style = res.getTextStyle(resourcesPath)
                            // todo ripple (как сделать с кастомной полоской)
                        )
                    }
                )
            }
        }
    }
}
