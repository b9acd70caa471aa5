/*
 * Shows a modal dialog for choosing a search date range and reports the result as a
 * Filter.PeriodFilter when Apply is pressed. DatePicker owns the working range and the selected
 * template index, and passes both as MutableState to SpinnerDatePicker. SpinnerDatePicker writes
 * to them through two paths: the template chips drawn by PeriodTemplates from the chips list, and
 * a dropdown that wraps android.widget.DatePicker. Template index 0 means a custom range, and any
 * manual date edit switches back to it. Every color, dimension, string and text style is looked up
 * by key through ResourcesService, which Koin supplies by default.
 */
package ru.velneza.android.feature.search.components

import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.util.Calendar
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.compose.get
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.search.state.Filter
import ru.velneza.feature.search.state.Period

/**
 * Shows nothing while showPicker is false. While it is true, the working range starts from period,
 * and the caller only learns the result through onChangeClick. Because the state is remembered
 * inside the if, hiding and then showing the dialog again discards any unapplied edits and seeds
 * the range from period once more.
 */
@Composable
fun DatePicker(
    showPicker: Boolean,
    service: ResourcesService = get(),
    onChangeClick: (Filter) -> Unit,
    onDismissRequest: () -> Unit,
    period: Period,
) {

    if (showPicker) {
        val alertDialogPrimaryColor = service.getColor("custom_alert_dialog")
        val alertDialogRadius: Dp =
            service.getDimen("custom_alert_dialog.modifier.radius")
            
            
        // The working range is copied from period only when the dialog first enters composition.
        // remember has no key, so a new period passed in while the dialog is open is ignored. The
        // third argument, the label key, is empty because this range has no template.
        val periodValue = remember { mutableStateOf(SearchDateState(period.from, period.to, "")) }
        // Index into chips. It starts at 0, the custom slot, whatever range period holds.
        val chipSelected = remember { mutableStateOf(0) }

        // dismissOnClickOutside is false, so a tap outside the dialog keeps it open. The back key
        // can still call onDismissRequest, as can the Cancel button.
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = DialogProperties(dismissOnClickOutside = false),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = alertDialogPrimaryColor,
                        shape = RoundedCornerShape(alertDialogRadius)
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Both states are passed by reference, so edits made inside the spinner are the
                // values the buttons below read and reset.
                SpinnerDatePicker(periodValue, selectedTemplate = chipSelected)

                // The resource value is reduced by 10 dp. Compose padding must not be negative, so
                // this dimension has to be at least 10 dp or building the modifier fails.
                val rowButtonsModifierPaddingHorizontal =
                    service.getDimen("date_picker.buttons.modifier.padding_horizontal") - 10.dp
                val rowButtonsModifierPaddingBottom =
                    service.getDimen("date_picker.buttons.modifier.padding_bottom")

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = rowButtonsModifierPaddingHorizontal)
                        .padding(bottom = rowButtonsModifierPaddingBottom),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // This is compared at day level through checkDate. A range that starts on the
                    // same calendar day as the reset constant and ends at any hour of today counts
                    // as default, so Reset stays disabled.
                    val isDateDefault = checkDate(periodValue.value)

                    // Reset sets the range from the constant checkDate compares against up to the
                    // current time, and selects the custom slot. Once pressed, isDateDefault
                    // becomes true on recomposition, which disables the button and switches it to
                    // the disabled text style.
                    Button(
                        onClick = {
                            chipSelected.value = 0
                            periodValue.value = SearchDateState(662688000000L, System.currentTimeMillis(), "")
                        },
                        enabled = !isDateDefault,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Transparent,
                            disabledBackgroundColor = Color.Transparent,
                        ),
                        elevation = ButtonDefaults.elevation(
                            defaultElevation = 0.dp,
                            pressedElevation = 0.dp,
                        ),
                        content = {
                            Text(
                                text = service.getString("date_picker.buttons.reset"),
                                style = service.getTextStyle(
                                    if (isDateDefault) "date_picker.buttons.reset.disabled" else "date_picker.buttons.reset"
                                ),
                            )
                        },
                    )

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancel only calls onDismissRequest. The working state is left as it is,
                        // and is dropped when the caller sets showPicker to false.
                        Button(
                            onClick = onDismissRequest,
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.Transparent,
                            ),
                            elevation = ButtonDefaults.elevation(
                                defaultElevation = 0.dp,
                                pressedElevation = 0.dp,
                            ),
                            content = {
                                Text(
                                    text = service.getString("date_picker.buttons.cancel"),
                                    style = service.getTextStyle("date_picker.buttons.cancel"),
                                )
                            },
                        )

                        // Apply wraps the current working range in Filter.PeriodFilter. It does
                        // not call onDismissRequest itself, so closing the dialog after apply is
                        // up to the caller.
                        Button(
                            onClick = {
                                onChangeClick(
                                    Filter.PeriodFilter(Period(from = periodValue.value.startDate, to = periodValue.value.endDate))
                                )
                            },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.Transparent,
                            ),
                            elevation = ButtonDefaults.elevation(
                                defaultElevation = 0.dp,
                                pressedElevation = 0.dp,
                            ),
                            content = {
                                Text(
                                    text = service.getString("date_picker.buttons.apply"),
                                    style = service.getTextStyle("date_picker.buttons.apply"),
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Edits pickerState and selectedTemplate in place. localPickerState remembers the last manually
 * chosen range, so selecting the custom chip can bring it back after a template has overwritten
 * pickerState.
 */
@Composable
fun SpinnerDatePicker(
    pickerState: MutableState<SearchDateState>,
    service: ResourcesService = get(),
    selectedTemplate: MutableState<Int>,
) {
    val datePickerButtonColorDisabled = service.getColor("date_picker.date_select_buttons.disabled")
    val datePickerButtonColorEnabled = service.getColor("date_picker.date_select_buttons.enabled")
    // This holds now-to-now only until the effect below runs. After that it mirrors the incoming
    // range, and later only manual date edits change it.
    val localPickerState = remember {
        mutableStateOf(SearchDateState(System.currentTimeMillis(), System.currentTimeMillis(), ""))
    }

    // The constant key makes this run once each time the composable enters composition. It
    // snapshots the range the dialog opened with as the custom range to restore.
    LaunchedEffect(null) {
        localPickerState.value = pickerState.value
    }

    val datePickerModifierPaddingTop =
        service.getDimen("date_picker.modifier.padding_top")

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = datePickerModifierPaddingTop),
        horizontalAlignment = Alignment.Start,
    ) {

        val datePickerTitlePaddingStart =
            service.getDimen("date_picker.title.modifier.padding_start")
        val datePickerTitlePaddingBottom =
            service.getDimen("date_picker.title.modifier.padding_bottom")

        Text(
            text = service.getString("date_picker.title"),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = datePickerTitlePaddingStart, bottom = datePickerTitlePaddingBottom),
            style = service.getTextStyle("date_picker.title"),
        )

        val datePickerButtonsRowPaddingHorizontal =
            service.getDimen("date_picker.buttons_row.modifier.padding_horizontal")
        val datePickerButtonsRowInset =
            service.getDimen("date_picker.buttons_row.modifier.inset")
        // The chips sit in this row. Their spacing comes from the inset resource, and the group is
        // centered when the chips do not fill the width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = datePickerButtonsRowPaddingHorizontal),
            horizontalArrangement = Arrangement.spacedBy(
                datePickerButtonsRowInset,
                Alignment.CenterHorizontally,
            ),
            verticalAlignment = Alignment.Top,
        ) {
            // A template chip replaces the working range with its own span and leaves
            // localPickerState alone. The custom chip, whose state is null, puts back the saved
            // manual range. Example: the user picks 01.03.24–10.03.24, taps the week chip, then
            // taps custom. The range returns to 01.03.24–10.03.24.
            PeriodTemplates(
                current = selectedTemplate.value,
                onClick = { state, index ->
                    if (state != null) {  
                        // The template's label key is dropped here, so the working range never
                        // carries a label.
                        pickerState.value = 
                            SearchDateState(startDate = state.startDate, endDate = state.endDate, "")
                            selectedTemplate.value = index
                    } else {
                        pickerState.value = localPickerState.value
                        selectedTemplate.value = index
                    }
                }
             )

        }

        val datePickerHeadlinePaddingStart =
            service.getDimen("date_picker.headline.modifier.padding_start")
        val datePickerHeadlinePaddingTop =
            service.getDimen("date_picker.headline.modifier.padding_top")

        Text(
            text = service.getString("date_picker.headline"),
            modifier = Modifier
                .padding(start = datePickerHeadlinePaddingStart, top = datePickerHeadlinePaddingTop),
            style = service.getTextStyle("date_picker.headline"),
        )
    }

    val datePickerDividerPaddingTop =
        service.getDimen("date_picker.divider.modifier.padding_top")
    val datePickerDividerColor =
        service.getColor("custom_alert_dialog.column.column.radio_button_row.divider")

    Divider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = datePickerDividerPaddingTop),
        color = datePickerDividerColor,
    )

    // This picks which end of the range the shared popup edits. Both press handlers and
    // onDateChanged read it.
    val isFromField = remember { mutableStateOf(true) }

    val datePickerRowPaddingHorizontal =
        service.getDimen("date_picker.row.modifier.padding_horizontal")
    val datePickerRowPaddingVertical =
        service.getDimen("date_picker.row.modifier.padding_vertical")

    Row(
        modifier = Modifier.padding(
            horizontal = datePickerRowPaddingHorizontal,
            vertical = datePickerRowPaddingVertical,
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        // One expanded flag serves both fields, so only one popup exists. Its target is chosen by
        // isFromField.
        val expanded = remember { mutableStateOf(false) }

        // Each read-only field gets its own interaction source. Pressing the field is the only way
        // to open the popup, because the fields themselves accept no input.
        val fromRowInteraction = remember { MutableInteractionSource() }
        val toRowInteraction = remember { MutableInteractionSource() }

        // Transparent selection colors are provided to both fields. A long-press selection on the
        // read-only dates therefore shows no visible handle or highlight.
        val colors = TextSelectionColors(
            handleColor = Color.Transparent,
            backgroundColor = Color.Transparent,
        )

        // The popup opens with no offset for the start field. For the end field it is shifted 27
        // dp horizontally.
        val offset = if (isFromField.value) null else DpOffset(27.dp, 0.dp)

        // A picked date replaces only the end that is being edited and keeps the other end as it
        // is. The new range is also copied to localPickerState, so the custom chip can restore it,
        // and the selection moves to the custom slot at index 0.
        DatePickerSpinnerPopup(
            expanded = expanded.value, 
            onDismissRequest = { expanded.value = false }, 
            onDateChanged = { date->
                if (isFromField.value){
                    pickerState.value = SearchDateState(date, pickerState.value.endDate, "")
                    localPickerState.value = pickerState.value
                } else {
                    pickerState.value = SearchDateState(pickerState.value.startDate, date, "")
                    localPickerState.value = pickerState.value
                }
                selectedTemplate.value = 0
            },
            offset = offset,
            pickerState = pickerState,
            isFromField = isFromField.value,
        )

        // Both fields sit inside the provider so that the transparent selection colors apply to
        // each of them.
        CompositionLocalProvider(
            LocalTextSelectionColors provides colors,
        ) {
            val datePickerButtonPaddingEnd =
                service.getDimen("date_picker.row.button_from.modifier.padding_end")

            // The text is always convertDate of the start date, so it shows two-digit years such
            // as 05.03.24. onValueChange does nothing, and the text changes only when pickerState
            // changes.
            OutlinedTextField(
                value = convertDate(pickerState.value.startDate),
                onValueChange = {},
                modifier = Modifier.weight(1f).padding(end = datePickerButtonPaddingEnd),
                readOnly = true,
                label = { Text(service.getString("date_picker.row.button_from.label")) },
                placeholder = { Text(service.getString("date_picker.row.button_from.placeholder")) },
                interactionSource = fromRowInteraction,
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = datePickerButtonColorEnabled,
                    disabledBorderColor = datePickerButtonColorDisabled,
                    focusedLabelColor = datePickerButtonColorEnabled,
                    unfocusedLabelColor = datePickerButtonColorDisabled,
                    disabledLabelColor = datePickerButtonColorDisabled,
                )
            )

            // Pressing the "from" field opens the popup for the start date
            LaunchedEffect(fromRowInteraction) {
                // collectLatest reacts on Release rather than Press, so the popup opens when the
                // finger lifts. A cancelled press emits Cancel instead and does not open it.
                fromRowInteraction.interactions.collectLatest { interaction ->
                    if (interaction is PressInteraction.Release) {
                        isFromField.value = true
                        expanded.value = true
                    }
                }
            }

            val datePickerButtonPaddingStart =
                service.getDimen("date_picker.row.button_to.modifier.padding_start")

            // This mirrors the start field but shows the end date and has end-side padding. It
            // uses the same enabled and disabled colors.
            OutlinedTextField(
                value = convertDate(pickerState.value.endDate),
                onValueChange = {},
                modifier = Modifier.weight(1f).padding(start = datePickerButtonPaddingStart),
                readOnly = true,
                label = { Text(service.getString("date_picker.row.button_to.label")) },
                placeholder = { Text(service.getString("date_picker.row.button_to.placeholder")) },
                interactionSource = toRowInteraction,
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    focusedBorderColor = datePickerButtonColorEnabled,
                    disabledBorderColor = datePickerButtonColorDisabled,
                    focusedLabelColor = datePickerButtonColorEnabled,
                    unfocusedLabelColor = datePickerButtonColorDisabled,
                )
            )
        }

        // Pressing the "to" field opens the popup for the end date
        LaunchedEffect(toRowInteraction) {
            // Unlike the start field's effect, this one is declared outside the
            // CompositionLocalProvider. Its key is the remembered source, so it keeps collecting
            // across recompositions.
            toRowInteraction.interactions.collectLatest { interaction ->
                if (interaction is PressInteraction.Release) {
                    isFromField.value = false
                    expanded.value = true
                }
            }
        }

    }
}

/**
 * The popup is a stateless wrapper. It reads the date to show from pickerState, using isFromField
 * to pick the end, and reports each change through onDateChanged. Opening and closing are
 * controlled entirely by expanded.
 */
@Composable
fun DatePickerSpinnerPopup(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    onDateChanged: (Long) -> Unit,
    offset: DpOffset?,
    pickerState: MutableState<SearchDateState>,
    isFromField: Boolean,
) {
    // The theme override changes only the surface color, which the Material DropdownMenu uses as
    // its background. The menu is therefore drawn dark gray without affecting the rest of the
    // dialog.
    MaterialTheme(
        colors = MaterialTheme.colors.copy(
            surface = Color.DarkGray,
        )
    ) {
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            offset = offset ?: DpOffset.Zero,
        ) {
            // The factory builds the native view once, in spinner-only mode. The update block runs
            // again whenever the pickerState or isFromField it reads changes, and re-initialises
            // the spinners to the current value of the edited end.
            AndroidView(
                factory = { context ->
                    android.widget.DatePicker(context).apply {
                        // With the calendar view hidden and spinners shown, the widget shows day,
                        // month and year wheels that fit inside the dropdown.
                        calendarViewShown = false
                        spinnersShown = true
                    }
                },
                update = { view ->
                    val calendar = Calendar.getInstance().apply {
                        // isFromField true means the popup edits the start date and false means
                        // the end date.
                        timeInMillis = if (isFromField) pickerState.value.startDate else pickerState.value.endDate
                    }
                    view.init(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                    ) { _, year, month, day ->
                        val changed = Calendar.getInstance().apply { set(year, month, day) }
                        // Calendar and the native picker both use zero-based months, so month
                        // passes through unchanged. set(year, month, day) leaves the hour, minute
                        // and second from getInstance as they are. A picked date therefore carries
                        // the current time of day.
                        onDateChanged(changed.timeInMillis)
                    }
                },
            )
        }
    }
}
/**
 * Draws one clickable chip per entry in chips, in list order, so a chip's index is the value
 * written to selectedTemplate. The chip whose index equals current gets a filled background, the
 * active border color and the active text color.
 */
@Composable
fun RowScope.PeriodTemplates(
    service: ResourcesService = get(),
    current: Int,
    onClick: (SearchDateState?, Int) -> Unit,
) {            
        // The corner radius is read once and shared by the border and the background, so the
        // filled area matches the outline.
        val chipBorderShape =       RoundedCornerShape(
            service.getDimen("date_picker.buttons_row.chip.border.modifier.radius")
        )   
        val chipBorderColorActive = service.getColor("date_picker.chips.enabled")
        val chipBorderColorInactive = service.getColor("date_picker.chips.disabled")
        val chipTextStyle = service.getTextStyle("date_picker.buttons.row.period")
        val chipTextColorActive = service.getColor("date_picker.chips.enabled_text")
        
        // Chips at index 2 and above get weight 1.5 and the first two get 1. With four chips the
        // weights add up to 5, so each of the last two takes 30% of the space left after spacing.
        // The outer bottom padding lies outside the clickable area. Indication is null, so a tap
        // shows no ripple.
        chips.forEachIndexed { index, state -> 
                Text(
                    service.getString(state?.strPath ?: "date_picker.buttons.row.period.custom"),
                    modifier =
                    Modifier
                        .padding(
                            bottom = service.getDimen("date_picker.buttons_row.chip.border.modifier.padding_bottom")
                        )
                        .border(
                            width = service
                                .getDimen("date_picker.buttons_row.chip.border.modifier.width"),
                            color = if (current == index) chipBorderColorActive else chipBorderColorInactive,
                            shape = chipBorderShape,
                        ).clickable(
                            indication = null, 
                            interactionSource = MutableInteractionSource(), 
                            onClick = {
                                onClick.invoke(state, index)
                            }
                        )
                        .background(
                            if (current == index) chipBorderColorActive else Color.Transparent,
                            chipBorderShape,
                        )
                        .padding(
                            horizontal = service
                                .getDimen("date_picker.buttons_row.chip.content.modifier.padding_horizontal"),
                            vertical = service
                                .getDimen("date_picker.buttons_row.chip.content.modifier.padding_vertical"),
                        ).weight(if (index > 1) 1.5f else 1f),
                        color = if (current == index) chipTextColorActive else chipTextStyle.color,
                        textAlign = TextAlign.Center,
                        style = chipTextStyle,
                )
            
        }
}

// True when the range runs from 01.01.1991 to today
@Composable
fun checkDate(pickerState: SearchDateState): Boolean =
    convertDate(662688000000L) == convertDate(pickerState.startDate) &&
        convertDate(System.currentTimeMillis()) == convertDate(pickerState.endDate)
    
/**
 * Index 0 is null and stands for the custom range, so list indices match selectedTemplate values
 * and 0 always means custom. The timestamps are computed on each read, so the ranges end when the
 * chips are drawn. The 365- and 30-day spans need Long math because 30L * 86,400,000 =
 * 2,592,000,000 exceeds Int.MAX_VALUE; the 7-day span is 604,800,000, which still fits in Int.
 */
val chips get() = listOf(
    null,
    SearchDateState(
        System.currentTimeMillis() - 365L * 24 * 3600 * 1000, 
        System.currentTimeMillis(), 
        "date_picker.buttons.row.period.year"),
    SearchDateState(
        System.currentTimeMillis() - 30L * 24 * 3600 * 1000, 
        System.currentTimeMillis(), 
        "date_picker.buttons.row.period.month"),
    SearchDateState(
        System.currentTimeMillis() - 7 * 24 * 3600 * 1000, 
        System.currentTimeMillis(), 
        "date_picker.buttons.row.period.week")
)

/**
 * Formats the timestamp as day.month.two-digit-year in the device's default time zone. checkDate
 * relies on this format to compare timestamps by calendar day only. Two times on the same day, for
 * example 08:00 and 23:00, give the same string.
 */
fun convertDate(dateInMilliseconds: Long): String =
    DateFormat.format("dd.MM.yy", dateInMilliseconds).toString()
