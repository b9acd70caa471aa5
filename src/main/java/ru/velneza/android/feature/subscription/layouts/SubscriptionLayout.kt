/*
 * Renders a scrollable subscription settings list with one top switch for the overall
 * subscription, followed by one row per category. Colours and paddings come from ResourcesService
 * through dotted string keys built on a screen prefix. The composable keeps no state of its own,
 * so checked values come from the caller and toggles go back up through the callbacks.
 */
package ru.velneza.android.feature.subscription.layouts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.koin.androidx.compose.get
import ru.velneza.android.feature.view.SubscriptionCategoryItem
import ru.velneza.android.feature.view.switchs.SwitchWithTitle
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.subscription.model.SubscriptionCategory

/**
 * The resource service defaults to the instance Koin resolves, so callers only pass it to supply a
 * different one.
 */
@Composable
internal fun SubscriptionLayout(
    service: ResourcesService = get(),
    isSubscribed: Boolean,
    categories: List<SubscriptionCategory>?,
    onMainSubscribeClick: (Boolean) -> Unit,
    onItemClick: (checked: Boolean, id: Int, type: Int) -> Unit
) {
    val keyScreen = "subscriptions_screen"
    val keyCategory = "$keyScreen.subscription_category"
    // This key nests under keyCategory's path, giving the main switch its own colour and padding
    // entries.
    val keyMainSwitch = "$keyScreen.subscription_category.switch_with_title"

    LazyColumn {
        item {
            // The switch only reflects isSubscribed, so it stays unchanged until the caller passes
            // a new value.
            SwitchWithTitle(
                modifier = Modifier
                    .background(service.getColor(keyMainSwitch))
                    .fillMaxWidth()
                    .padding(
                        horizontal = service.getDimen("$keyMainSwitch.modifier.padding_horizontal"),
                        vertical = service.getDimen("$keyMainSwitch.modifier.padding_vertical")
                    ),
                path = keyMainSwitch,
                title = "Срочные новости",
                checked = isSubscribed,
                onCheckedChange = { onMainSubscribeClick(it) }
            )
        }
        // When categories is null, only the main switch is shown, and each category otherwise gets
        // its own lazy item.
        categories?.forEach {
            item {
                SubscriptionCategoryItem(
                    path = keyCategory,
                    category = it,
                    onSwitchClick = onItemClick
                )
            }
        }
    }
}
