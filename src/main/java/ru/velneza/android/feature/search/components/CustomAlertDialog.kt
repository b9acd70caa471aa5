/*
 * Shows a modal dialog where the user picks a search sort order from radio rows, then either
 * applies or discards the choice. CustomAlertDialog keeps a local draft Filter.OrderFilter seeded
 * from the passed filter. Each RadioButtonRow click replaces that draft, and only the apply button
 * hands it to onChangeClick. Close, back and outside taps go to onDismissClick. Every size, color,
 * string and text style is looked up by key in ResourcesService, and nothing is drawn while
 * showDialog is false.
 */
package ru.velneza.android.feature.search.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import org.koin.androidx.compose.get
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.search.state.Filter
import ru.velneza.feature.search.state.Order

/**
 * The res parameter defaults to the ResourcesService resolved from Koin, so callers pass only the
 * state and callbacks.
 */
@Composable
fun CustomAlertDialog(
    res: ResourcesService = get(),
    showDialog: Boolean,
    order: Filter?,
    onChangeClick: (Filter) -> Unit,
    onDismissClick: () -> Unit,
) {
    if (showDialog) {
        // The order argument must be a Filter.OrderFilter, since a null or other Filter subtype
        // makes this cast throw. The state is remembered without a key, so a new order passed
        // while the dialog is open is ignored. Because it sits inside the showDialog branch, the
        // draft is dropped when the dialog hides, and reopening reseeds it from the current order.
        val state = remember {
            mutableStateOf(order as Filter.OrderFilter)
        }

        // The dialog does not hide itself. The caller must turn showDialog false in
        // onDismissClick, and also after apply if it wants the dialog to close.
        Dialog(
            onDismissRequest = onDismissClick,
        ) {
            Surface(
                modifier = Modifier,
                shape = RoundedCornerShape(
                    res.getDimen("custom_alert_dialog.modifier.radius"),
                ),
                color = res.getColor("custom_alert_dialog"),
            ) {
                Column(
                    modifier = Modifier
                        .padding(
                            vertical = res.getDimen("custom_alert_dialog.column.modifier.padding_vertical"),
                        ),
                    verticalArrangement = Arrangement.spacedBy(
                        res.getDimen("custom_alert_dialog.column.modifier.inset"),
                    ),
                ) {
                    Text(
                        modifier = Modifier
                            .padding(
                                horizontal = res.getDimen("custom_alert_dialog.column.title.modifier.padding_horizontal"),
                            )
                            .fillMaxWidth(),
                        text = res.getString("custom_alert_dialog.column.title"),
                        textAlign = TextAlign.Start,
                        style = res.getTextStyle("custom_alert_dialog.column.title"),
                    )

                    Column(
                        modifier = Modifier
                            .padding(
                                horizontal = res.getDimen("custom_alert_dialog.column.column.modifier.padding_horizontal"),
                            ),
                    ) {
                        // One row is built per Order entry, in declaration order. The when below
                        // is exhaustive over Order, so adding an entry fails to compile until it
                        // gets a title key here.
                        Order.values().forEach {
                            val title = when (it) {
                                Order.Relevance -> {
                                    res.getString("custom_alert_dialog.column.column.order.relevance")
                                }
                                Order.Date -> {
                                    res.getString("custom_alert_dialog.column.column.order.date")
                                }
                            }

                            // The row matching the draft is marked. For example, a draft of Date
                            // selects the Date row and clears Relevance.
                            val isSelected = it == state.value.order
                            // Writing a new OrderFilter to the state triggers recomposition, so
                            // every row re-reads isSelected and the old choice unmarks.
                            val onClick = { state.value = Filter.OrderFilter(it) }
                            RadioButtonRow(
                                isSelected = isSelected,
                                title = title,
                                onClick = onClick,
                            )
                        }
                    }

                    // Alignment.End inside spacedBy pushes both buttons to the right edge, with
                    // the inset between them.
                    Row(
                        modifier = Modifier
                            .padding(
                                horizontal = res.getDimen("custom_alert_dialog.column.row.modifier.padding_horizontal"),
                            )
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(
                            res.getDimen("custom_alert_dialog.column.row.modifier.inset"),
                            Alignment.End,
                        ),
                    ) {
                        // Close ignores the draft entirely. Transparent background and zero
                        // elevation make both buttons look like plain text actions.
                        Button(
                            elevation = ButtonDefaults.elevation(
                                defaultElevation = 0.dp,
                                pressedElevation = 0.dp,
                            ),
                            onClick = onDismissClick,
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.Transparent,
                            ),
                        ) {
                            Text(
                                text = res.getString("custom_alert_dialog.column.row.buttons.close"),
                                style = res.getTextStyle("custom_alert_dialog.column.row.buttons"),
                            )
                        }

                        // Apply sends the current draft, which is the unchanged original if no row
                        // was tapped. It does not call onDismissClick itself.
                        Button(
                            elevation = ButtonDefaults.elevation(
                                defaultElevation = 0.dp,
                                pressedElevation = 0.dp,
                            ),
                            onClick = {
                                onChangeClick(state.value)
                            },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.Transparent,
                            ),
                        ) {
                            Text(
                                text = res.getString("custom_alert_dialog.column.row.buttons.apply"),
                                style = res.getTextStyle("custom_alert_dialog.column.row.buttons"),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one selectable option: a radio indicator and its title on a row, with a divider
 * underneath.
 */
@Composable
fun RadioButtonRow(
    isSelected: Boolean,
    title: String,
    onClick: () -> Unit,
    res: ResourcesService = get(),
) {
    Column {
        // The selectable modifier makes the whole padded row the touch target. Role.RadioButton
        // lets accessibility services announce it as a radio option with its selected state.
        Row(
            modifier = Modifier
                .selectable(
                    selected = isSelected,
                    onClick = onClick,
                    role = Role.RadioButton,
                )
                .padding(res.getDimen("custom_alert_dialog.column.column.radio_button_row.modifier.padding")),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement
                .spacedBy(res.getDimen("custom_alert_dialog.column.column.radio_button_row.modifier.inset")),
        ) {
            // The whole row handles selection, so the button itself has no click handler
            RadioButton(
                selected = isSelected,
                onClick = null,
                colors = RadioButtonDefaults.colors(
                    selectedColor = res.getColor("custom_alert_dialog.column.column.radio_button_row.button"),
                ),
            )

            // Filling the remaining width extends the tappable area of the row to the dialog's
            // edge.
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                style = res.getTextStyle("custom_alert_dialog.column.column.radio_button_row"),
            )
        }

        // A divider is drawn under every row, including the last one, just above the buttons.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(res.getDimen("custom_alert_dialog.column.column.divider.modifier.height")),
            color = res.getColor("custom_alert_dialog.column.column.radio_button_row.divider"),
        )
    }
}
