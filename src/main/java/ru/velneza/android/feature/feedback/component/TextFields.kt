/*
 * Builds the two styled Material text inputs of the feedback screen: a single-line field and a
 * taller multi-line field with a character counter. Each keeps the typed text in its own
 * remembered state, seeded from text and rebuilt only when key changes, and reports every new
 * value back through onTextChange from a LaunchedEffect. Sizes, colours, strings and text styles
 * all come from ResourcesService lookups by string key, with the service resolved through Koin
 * unless one is passed in. Each field shares one MutableInteractionSource with
 * rememberRoundedCornerShape, so the corner shape follows that field's focus.
 */
package ru.velneza.android.feature.feedback.component

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService

@Composable
internal fun TextField(
    service: ResourcesService = get(),
    text: String,
    key: Any? = null,
    focusRequester: FocusRequester = FocusRequester(),
    onDone: () -> Unit = {},
    placeholder: String,
    isError: Boolean = false,
    onTextChange: (String) -> Unit,
) {
    // The same source goes to the Material field and to the shape helper; with separate sources
    // the shape would never see this field gain focus.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = rememberRoundedCornerShape(
        radius = service.getDimen("feedback_screen.column.text_fields.modifier.radius"),
        interactionSource = interactionSource
    )

    // The local text is reset to the given text whenever the key changes
    var textValue by remember(key) { mutableStateOf(value = text) }

    // This call resolves to Material's TextField, since its named arguments match that overload
    // rather than this function. Typing only updates textValue; passing a new text while key stays
    // the same does not replace what the user has typed.
    TextField(
        value = textValue,
        onValueChange = { textValue = it },
        modifier = Modifier
            .fillMaxWidth()
            .height(height = service.getDimen("feedback_screen.column.text_fields.modifier.height"))
            .focusRequester(focusRequester),
        label = { Text(text = placeholder) },
        isError = isError,
        trailingIcon = {
            if (isError) {
                // The error icon is drawn only while isError is true, and it has an empty content
                // description.
                Icon(
                    painter = painterResource(id = R.drawable.ic_textfield_error),
                    contentDescription = "",
                    tint = service.getColor("feedback_screen.column.text_fields.email.error_indicator")
                )
            }
        },
        keyboardActions = KeyboardActions(
            onDone = { onDone() }
        ),
        singleLine = true,
        maxLines = 1,
        interactionSource = interactionSource,
        shape = shape,
        colors = TextFieldDefaults.textFieldColors(
            focusedIndicatorColor = service.getColor("feedback_screen.column.text_fields.focusedIndicatorColor"),
            disabledIndicatorColor = service.getColor("feedback_screen.column.text_fields.disabledIndicatorColor"),
            unfocusedIndicatorColor = service.getColor("feedback_screen.column.text_fields.unfocusedIndicatorColor"),
            backgroundColor = service.getColor("feedback_screen.column.text_fields.backgroundColor"),
            cursorColor = service.getColor("feedback_screen.column.text_fields.cursorColor"),
            errorIndicatorColor = service.getColor("feedback_screen.column.text_fields.errorIndicatorColor"),
            focusedLabelColor = service.getColor("feedback_screen.column.text_fields.focusedLabelColor"),
            unfocusedLabelColor = service.getColor("feedback_screen.column.text_fields.unfocusedLabelColor"),
            errorLabelColor = service.getColor("feedback_screen.column.text_fields.errorLabelColor")
        )
    )

    // The effect restarts whenever textValue changes, so onTextChange runs once for each distinct
    // value after composition, including once on first composition with the seeded text.
    LaunchedEffect(textValue) {
        onTextChange(textValue)
    }
}

/**
 * Shares TextField's state and reporting flow, but it is not single-line, so the field grows
 * downward from its minimum height as lines are added. It also shows a placeholder instead of a
 * floating label and uses fewer error colours.
 */
@Composable
internal fun LargeTextField(
    service: ResourcesService = get(),
    text: String,
    key: Any? = null,
    focusRequester: FocusRequester = FocusRequester(),
    onDone: () -> Unit = {},
    placeholder: String,
    isError: Boolean = false,
    onTextChange: (String) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val shape = rememberRoundedCornerShape(
        radius = service.getDimen("feedback_screen.column.text_fields.modifier.radius"),
        interactionSource = interactionSource
    )

    // The local text is reset to the given text whenever the key changes
    var textValue by remember(key) { mutableStateOf(value = text) }

    // The Box lets the counter Text overlap the bottom-end corner of the field instead of sitting
    // below it.
    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        TextField(
            value = textValue,
            onValueChange = { textValue = it },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = service.getDimen("feedback_screen.column.text_fields.large.modifier.min_height"))
                .focusRequester(focusRequester),
            keyboardActions = KeyboardActions(
                onDone = { onDone() }
            ),
            isError = isError,
            placeholder = { Text(text = placeholder) },
            interactionSource = interactionSource,
            shape = shape,
            colors = TextFieldDefaults.textFieldColors(
                focusedIndicatorColor = service.getColor("feedback_screen.column.text_fields.focusedIndicatorColor"),
                disabledIndicatorColor = service.getColor("feedback_screen.column.text_fields.disabledIndicatorColor"),
                unfocusedIndicatorColor = service.getColor("feedback_screen.column.text_fields.unfocusedIndicatorColor"),
                backgroundColor = service.getColor("feedback_screen.column.text_fields.backgroundColor"),
                cursorColor = service.getColor("feedback_screen.column.text_fields.cursorColor"),
                placeholderColor = service.getColor("feedback_screen.column.text_fields.unfocusedLabelColor")
            )
        )

        // The counter is rebuilt on each recomposition from textValue; for example, 12 typed
        // characters show the length 12, then the looked-up counter string, then 1000.
        Text(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(
                    horizontal = service.getDimen("feedback_screen.column.text_fields.large.counter.modifier.padding_horizontal"),
                    vertical = service.getDimen("feedback_screen.column.text_fields.large.counter.modifier.padding_vertical")
                ),
            text = "${textValue.length} ${service.getString("feedback_screen.column.text_fields.large.counter")} 1000",
            style = service.getTextStyle("feedback_screen.column.text_fields.large.counter")
        )
    }

    // As in TextField, this reports each new value, and also the initial seed, after composition.
    LaunchedEffect(textValue) {
        onTextChange(textValue)
    }
}

// While focused, only the top corners are rounded
@Composable
fun rememberRoundedCornerShape(radius: Dp, interactionSource: MutableInteractionSource): RoundedCornerShape {
    // The field's interaction source emits focus and unfocus events, which this collects into a
    // Boolean state.
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Keying remember on isFocused builds a new shape only when focus flips, not on every
    // recomposition.
    return remember(isFocused) {
        if (isFocused) {
            // With a radius of 8.dp, the focused field has 8.dp top corners and square bottom
            // corners, so its lower edge meets the focused indicator line.
            return@remember RoundedCornerShape(
                topStart = radius,
                topEnd = radius,
                bottomStart = 0.dp,
                bottomEnd = 0.dp
            )
        }

        // When unfocused, all four corners use the same radius, for example 8.dp each.
        return@remember RoundedCornerShape(
            size = radius,
        )
    }
}
