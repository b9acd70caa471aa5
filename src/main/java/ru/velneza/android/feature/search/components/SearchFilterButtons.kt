/*
 * Draws a row of two equal-width filter buttons, one for sort order and one for period, each
 * showing an icon and a one-line title. Sizes, colors and text styles come from a
 * ResourcesService, looked up by dotted string keys. By default each composable takes that service
 * from the Koin global context inside remember, so the lookup happens once per composition
 * position. FilterButtons passes each title and click handler straight to its child. The children
 * are RowScope extensions so that their weights can share the row width.
 */
package ru.velneza.android.feature.search.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.koin.core.context.GlobalContext
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService

/**
 * The default res requires a ResourcesService to be registered in Koin before this composes;
 * passing res explicitly skips the global lookup.
 */
@Composable
fun FilterButtons(
    orderTitle: String,
    periodTitle: String,
    orderClick: () -> Unit,
    periodCLick: () -> Unit,
    res: ResourcesService = remember { GlobalContext.get().get() }
) = Row(
    modifier = Modifier.padding(res.getDimen("search_screen.filter_buttons.modifier.padding")),
    horizontalArrangement = Arrangement.spacedBy(res.getDimen("search_screen.filter_buttons.modifier.inset")),
    verticalAlignment = Alignment.Top
) {
    // Order is the first child, so it sits at the start of the row.
    OrderFilter(orderTitle, orderClick)
    PeriodFilter(periodTitle, periodCLick)
}

/**
 * With both buttons at weight 1f, each gets half the width left after padding and the gap. For
 * example, 300 dp inside the padding with an 8 dp gap gives 146 dp each.
 */
@Composable
fun RowScope.OrderFilter(title: String,
                         onClick: () -> Unit,
                         res: ResourcesService = remember { GlobalContext.get().get() }) = Button(
    onClick = onClick,
    modifier = Modifier
        .weight(1f)
        .height(res.getDimen("search_screen.filter_buttons.button.modifier.height")),
    colors = ButtonDefaults.buttonColors(backgroundColor = res.getColor("search_screen.filter_buttons")),
    shape = RoundedCornerShape(8.dp),
    elevation = ButtonDefaults.elevation(0.dp, 0.dp)
) {
    // This prefix builds the icon tint, icon padding and text style keys; PeriodFilter uses the
    // same prefix.
    val path = "search_screen.filter_buttons.button"

    // A null contentDescription leaves the icon unlabelled for screen readers, so the title
    // carries the meaning.
    Icon(
        painter = painterResource(id = R.drawable.ic_filter_list),
        contentDescription = null,
        modifier = Modifier.padding(end = (res.getDimen("$path.icon.modifier.padding_end"))),
        tint = res.getColor("$path.icon"))
    // One line with an ellipsis cuts off long titles instead of letting them grow past the fixed
    // button height.
    Text(
        title,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = res.getTextStyle(path)
    )
}

/**
 * Unlike OrderFilter, the corner radius comes from the service and contentPadding is zero, so the
 * content gets the full button area. Icon end padding is fixed at 4 dp rather than looked up.
 */
@Composable
fun RowScope.PeriodFilter(title: String,
                          onClick: () -> Unit,
                          res: ResourcesService = remember { GlobalContext.get().get() }) = Button(
    onClick = onClick,
    modifier = Modifier
        .weight(1f)
        .height(res.getDimen("search_screen.filter_buttons.button.modifier.height")),
    colors = ButtonDefaults.buttonColors(backgroundColor = res.getColor("search_screen.filter_buttons")),
    shape = RoundedCornerShape(res.getDimen("search_screen.filter_buttons.button.modifier.radius")),
    elevation = ButtonDefaults.elevation(0.dp, 0.dp),
    contentPadding = PaddingValues(0.dp)
) {
    val path = "search_screen.filter_buttons.button"

    Icon(
        painter = painterResource(id = R.drawable.ic_calendar),
        contentDescription = null,
        modifier = Modifier.padding(end = 4.dp),
        tint = res.getColor("$path.icon"))
    Text(
        title,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = res.getTextStyle(path)
    )
}
