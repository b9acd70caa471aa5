/*
 * Renders the feedback form as a column of name, email and description inputs followed by a button
 * for attaching media. Each displayed value and error flag is read from the shared FeedbackState,
 * while each edit is sent to the view model's change handlers instead of writing the state here,
 * so a field only changes once the view model updates that state. Colors, sizes, strings and text
 * styles are looked up from ResourcesService by dotted path. Three focus requesters chain the
 * inputs in the order name, email, description.
 */
package ru.velneza.android.feature.feedback.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.android.feature.feedback.component.LargeTextField
import ru.velneza.android.feature.feedback.component.TextField
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.feedback.state.FeedbackState
import ru.velneza.feature.feedback.viewModel.FeedbackViewModel

/**
 * The resources service defaults to an instance from Koin's get(), so callers usually pass only
 * the state, the view model and the media callback.
 */
@Composable
fun TextFieldsLayout(
    res: ResourcesService = get(),
    state: MutableState<FeedbackState>,
    viewModel: FeedbackViewModel,
    onLoadingMedia: () -> Unit
) {
    // These selection handle and highlight colors reach only the three inputs, because only they
    // sit inside the CompositionLocalProvider below; the button keeps the default selection
    // colors.
    val fieldColors = TextSelectionColors(
        handleColor = res.getColor(path = "feedback_screen.column.selection_colors.handle"),
        backgroundColor = res.getColor(path = "feedback_screen.column.selection_colors.background")
    )

    // Each requester is attached to one input and triggered by the previous input's onDone, which
    // links focus from name to email to description.
    val nameFieldFocusRequester = FocusRequester()
    val emailFieldFocusRequester = FocusRequester()
    val descriptionFieldFocusRequester = FocusRequester()

    // CompositionLocalProvider adds no layout of its own, so the three inputs and the button are
    // all direct children of this column, and the same spacedBy inset separates each pair,
    // including the description input and the button.
    Column(
        modifier = Modifier
            .padding(res.getDimen(path = "feedback_screen.column.modifier.padding"))
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(
            res.getDimen(path = "feedback_screen.column.modifier.inset")
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CompositionLocalProvider(
            LocalTextSelectionColors provides fieldColors
        ) {
            // "Next" on each field moves focus to the following one
            TextField(
                text = state.value.name,
                placeholder = res.getString(path = "feedback_screen.column.text_fields.name"),
                isError = state.value.nameError,
                focusRequester = nameFieldFocusRequester,
                onDone = { emailFieldFocusRequester.requestFocus() },
                key = state.value.dialog,
                onTextChange = { viewModel.onNameChange(name = it) }
            )

            TextField(
                text = state.value.email,
                placeholder = res.getString(path = "feedback_screen.column.text_fields.email"),
                isError = state.value.emailError,
                focusRequester = emailFieldFocusRequester,
                onDone = { descriptionFieldFocusRequester.requestFocus() },
                key = state.value.dialog,
                onTextChange = { viewModel.onEmailChange(email = it) }
            )

            // Unlike the two inputs above, this field gets no onDone, so the focus chain ends at
            // the description.
            LargeTextField(
                text = state.value.description,
                placeholder = res.getString(path = "feedback_screen.column.text_fields.large"),
                isError = state.value.descriptionError,
                focusRequester = descriptionFieldFocusRequester,
                key = state.value.dialog,
                onTextChange = { viewModel.onDescriptionChange(description = it) }
            )
        }

        val shape = RoundedCornerShape(res.getDimen(path = "feedback_screen.column.upload_screenshots_btn.modifier.radius"))
        val colors = ButtonDefaults.buttonColors(res.getColor(path = "feedback_screen.column.upload_screenshots_btn"))
        val topPadding = res.getDimen(path = "feedback_screen.column.upload_screenshots_btn.modifier.padding_top")
        val startPadding = res.getDimen(path = "feedback_screen.column.upload_screenshots_btn.modifier.padding_start")
        val endPadding = res.getDimen(path = "feedback_screen.column.upload_screenshots_btn.modifier.padding_end")
        val bottomPadding = res.getDimen(path = "feedback_screen.column.upload_screenshots_btn.modifier.padding_bottom")
        // PaddingValues takes its arguments in the order start, top, end, bottom, which differs
        // from the order the values are read above; the positional arguments here follow the
        // constructor's order.
        val buttonPadding = PaddingValues(startPadding, topPadding, endPadding, bottomPadding)


        // The click goes straight to onLoadingMedia, so this layout does nothing else when media
        // is requested, and elevation = null draws the button without a shadow.
        Button(
            onClick = onLoadingMedia,
            elevation = null,
            shape = shape,
            colors = colors,
            contentPadding = buttonPadding
        ) {
            val iconPainter = painterResource(id = R.drawable.ic_scrap)
            val tintColorIcon =
                res.getColor(path = "feedback_screen.column.upload_screenshots_btn.content.icon")

            // The button content is laid out in a row, so the icon sits to the left of the label
            // and the label's start padding sets the gap between them.
            Icon(
                painter = iconPainter,
                contentDescription = "",
                tint = tintColorIcon
            )

            Text(
                modifier = Modifier.padding(
                    start = res.getDimen(
                        path = "feedback_screen.column.upload_screenshots_btn.content.modifier.padding_start"
                    )
                ),
                text = res.getString(path = "feedback_screen.column.upload_screenshots_btn.content"),
                style = res.getTextStyle(path = "feedback_screen.column.upload_screenshots_btn.content")
            )
        }

    }
}
