/*
 * Renders one subscription category as a column: a full-width heading with the category name, then
 * one switch row per subscription in list order. Colours, dimensions and text style all come from
 * ResourcesService lookups keyed by dotted strings built from the caller's path, so resources must
 * define entries under that prefix. Toggling a switch reports the new checked state with the
 * node's id and type, while tapping a row forwards the node itself.
 */
package ru.velneza.android.feature.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.core.context.GlobalContext
import ru.velneza.android.feature.view.switchs.SwitchWithTitle
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.nodes.model.Node
import ru.velneza.feature.subscription.model.SubscriptionCategory

/**
 * The default ResourcesService is fetched from Koin's global context and kept across
 * recompositions by remember.
 */
@Composable
fun SubscriptionCategoryItem(
    res: ResourcesService = remember { GlobalContext.get().get() },
    path: String,
    category: SubscriptionCategory,
    onSwitchClick: (Boolean, Int, Int) -> Unit,
    onNodeClick: ((Node) -> Unit)? = null,
    enabled: Boolean = false
) {
    // The heading and every switch row take their background colour from this one key, so they
    // share a colour; path "cat" gives "cat.switch_with_title".
    val switchPath = "$path.switch_with_title"
    val title = category.name
    with(res) {
        val titleStyle = getTextStyle("$path.title")
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The first padding sets vertical to zero, so only the second padding adds space above
            // and below the title.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(getColor(switchPath))
                    .padding(horizontal = getDimen("$path.title.modifier.padding_horizontal"), vertical = 0.dp)
                    .padding(
                        top = getDimen("$path.title.modifier.padding_top"),
                        bottom = getDimen("$path.title.modifier.padding_bottom")
                    ),
                text = title,
                style = titleStyle
            )
            category.subscriptions.forEach { subscription ->
                val checked = subscription.isSubscribed
                // A node with a null name shows an empty title.
                val subscriptionTitle = subscription.node.name ?: ""
                SwitchWithTitle(
                    modifier = Modifier
                        .background(getColor(switchPath))
                        .fillMaxWidth()
                        .clickable(enabled = enabled,
                                   onClick = {
                                       onNodeClick?.invoke(subscription.node)
                                   })
                        .padding(
                            horizontal = getDimen("$switchPath.modifier.padding_horizontal"),
                            vertical = getDimen("$switchPath.modifier.padding_vertical")
                        ),
                    path = switchPath,
                    title = subscriptionTitle,
                    onCheckedChange = { onSwitchClick(it, subscription.node.id, subscription.node.type) },
                    checked = checked,
                )
            }
        }
    }
}
