/*
 * Renders a strip of four market quotes: dollar, euro, yuan and the IMOEX index. Each quote shows
 * a symbol, a price with two decimals, and an up or down arrow for its change. CurrencyView lays
 * out the strip and hands the matching nullable fields of a Currency to CurrencyItem, one call per
 * quote. Every colour, size and text style is looked up in ResourcesService by a string key, and
 * the service comes from Koin unless a caller passes one.
 */
package ru.velneza.android.feature.main.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.main.model.Currency

/**
 * A null currency is accepted. The safe calls then give every item a null price and delta, so the
 * strip shows four dashes, each with an up arrow.
 */
@Composable
fun CurrencyView(
    res: ResourcesService = get(),
    currency: Currency?
) {
    // The outer row sets the background and a fixed height from resources and centres its content
    // vertically. The spacing between quotes is left to the inner row.
    Row (
        modifier = Modifier
            .background(res.getColor("main_screen.column.currency.row"))
            .fillMaxWidth()
            .height(res.getDimen("main_screen.column.currency.row.modifier.height")),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // SpaceBetween puts the first item at the start edge and the last at the end edge, with
        // equal gaps between them inside the horizontal padding.
        Row (
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = res.getDimen("main_screen.column.currency.row.lazy_row.modifier.padding_horizontal")),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            CurrencyItem(
                "$",
                currency?.dollar,
                currency?.dollarDelta
            )
            CurrencyItem(
                "€",
                currency?.euro,
                currency?.euroDelta
            )
            CurrencyItem(
                "¥",
                currency?.yuan,
                currency?.yuanDelta
            )
            CurrencyItem(
                "IMOEX",
                currency?.moexIndex,
                currency?.moexDelta
            )
        }


    }
}

/**
 * Draws one quote. The label is plain text rather than an image, so a longer label such as "IMOEX"
 * only widens the item.
 */
@Composable
fun CurrencyItem(
    iconCurrency: String,
    price: Float?,
    delta: Float?,
    res: ResourcesService = get(),
) {
    Row (
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = iconCurrency,
            modifier = Modifier.padding(end = res.getDimen("main_screen.column.currency.row.lazy_row.row.name.modifier.padding_end")),
            color = res.getColor("main_screen.column.currency.row.lazy_row.row.name"),
            style = res.getTextStyle("main_screen.column.currency.row.lazy_row.row.name")
        )
        // This formats with the default locale, so 3.14159 shows as "3.14" or "3,14". A null price
        // is shown as a dash.
        Text(
            text = price?.let { String.format("%.2f", it) } ?: "—",
            modifier = Modifier.padding(end = res.getDimen("main_screen.column.currency.row.lazy_row.row.price.modifier.padding_end")),
            color = res.getColor("main_screen.column.currency.row.lazy_row.row.price"),
            style = res.getTextStyle("main_screen.column.currency.row.lazy_row.row.price")
        )
        // A null delta counts as zero, and zero counts as a rise. A delta of 0 or null shows the
        // up arrow, while -0.5 shows the down arrow.
        if ((delta ?: 0f) >= 0) {
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_up),
                contentDescription = "",
                modifier = Modifier.size(res.getDimen("main_screen.column.currency.row.lazy_row.row.arrows.modifier.size")),
                tint = res.getColor("main_screen.column.currency.row.lazy_row.row.arrow_up")
            )
        } else {
            // Uses the same size key as the up arrow. Only the drawable and the tint key differ,
            // so both arrows take the same space.
            Icon(
                painter = painterResource(id = R.drawable.ic_arrow_down),
                contentDescription = "",
                modifier = Modifier.size(res.getDimen("main_screen.column.currency.row.lazy_row.row.arrows.modifier.size")),
                tint = res.getColor("main_screen.column.currency.row.lazy_row.row.arrow_down")
            )
        }
    }
}
