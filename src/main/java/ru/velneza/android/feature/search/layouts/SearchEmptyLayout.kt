/*
 * Draws the empty state of the search screen: an icon centred on the screen and, when asked, two
 * lines of text below it. Every size, colour, string and text style comes from ResourcesService by
 * a dotted key instead of being fixed in code. The caller can pass its own service; otherwise one
 * is taken from Koin.
 */
package ru.velneza.android.feature.search.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import org.koin.core.context.GlobalContext
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService

@Composable
fun SearchEmptyLayout(
    isTextVisible: Boolean,
    res: ResourcesService = remember { GlobalContext.get().scopeRegistry.rootScope.get() },
) {
    // The Box fills all available space and centres the Column inside it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_search_empty),
                contentDescription = "search_empty",
                modifier = Modifier
                    .width(res.getDimen("search_screen.empty_layout.image.modifier.width"))
                    .height(res.getDimen("search_screen.empty_layout.image.modifier.height")),
                tint = res.getColor("search_screen.empty_layout.image")
            )

            // When this is false, only the icon is shown.
            if (isTextVisible) {
                Text(
                    text = res.getString("search_screen.empty_layout.not_found"),
                    modifier = Modifier.padding(
                        top = res.getDimen("search_screen.empty_layout.not_found.modifier.padding_top")
                    ),
                    style = res.getTextStyle("search_screen.empty_layout.not_found")
                )

                // Sits below the first text, with its own top padding key.
                Text(
                    text = res.getString("search_screen.empty_layout.retry"),
                    modifier = Modifier.padding(
                        top = res.getDimen("search_screen.empty_layout.retry.modifier.padding_top")
                    ),
                    style = res.getTextStyle("search_screen.empty_layout.retry")
                )
            }
        }
    }
}
