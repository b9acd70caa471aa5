/*
 * Draws the feedback screen's large top bar, with a back icon on the left and a send button on the
 * right. All text, colors, sizes and styles come from string keys looked up in ResourcesService.
 * The button's enabled flag is read from the shared FeedbackState, and both taps are passed to
 * FeedbackViewModel.
 */
package ru.velneza.android.feature.feedback.layouts

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.android.feature.view.TextParams
import ru.velneza.android.feature.view.bars.LargeTopBar
import ru.velneza.android.feature.view.buttons.IconButtonParam
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.feedback.state.FeedbackState
import ru.velneza.feature.feedback.viewModel.FeedbackViewModel

/**
 * Because state.value is read during composition, a change to isEnabledButton recomposes the bar
 * and flips the button between its enabled and disabled colors. The service parameter defaults to
 * the Koin-provided instance, and a caller may pass its own.
 */
@Composable
public fun FeedbackTopbarLayout(
    state: MutableState<FeedbackState>,
    viewModel: FeedbackViewModel,
    service: ResourcesService = get()
) {
    // The focus manager is read here because a composition local can only be read inside
    // composable code, not inside onClick. The send handler clears focus before calling
    // onSendClick, so the keyboard goes away before the view model acts on the send.
    val focus = LocalFocusManager.current
    // The back button only calls onBackButtonClick and, unlike the send button, does not clear
    // focus first.
    LargeTopBar(
        title = TextParams(
            text = service.getString("profile_screen.subcategory.support.feedback"),
            style = service.getTextStyle("feedback_screen.top_bar.title")
        ),
        color = service.getColor("feedback_screen.top_bar"),
        leadingButtonParams = IconButtonParam(
            painter = painterResource(R.drawable.ic_back),
            color = service.getColor("feedback_screen.top_bar.icons"),
            onClick = { viewModel.onBackButtonClick() }
        ),
        trailingContent = {
            Button(
                onClick = {
                    focus.clearFocus()
                    viewModel.onSendClick()
                },
                modifier = Modifier
                    .padding(
                        end = service.getDimen("feedback_screen.top_bar.button.modifier.padding_end")
                    )
                    .height(
                        service.getDimen("feedback_screen.top_bar.button.modifier.height")
                    ),
                enabled = state.value.isEnabledButton,
                shape = RoundedCornerShape(
                    service.getDimen("feedback_screen.top_bar.button.modifier.radius")
                ),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = service.getColor(
                        "feedback_screen.top_bar.button.background.enabled"
                    ),
                    contentColor = service.getColor(
                        "feedback_screen.top_bar.button.content.enabled"
                    ),
                    disabledBackgroundColor = service.getColor(
                        "feedback_screen.top_bar.button.background.disabled"
                    ),
                    disabledContentColor = service.getColor(
                        "feedback_screen.top_bar.button.content.disabled"
                    )
                )
            ) {
                // The button's content colors reach this label, unless the looked-up text style
                // sets a color of its own.
                Text(
                    text = service.getString("feedback_screen.top_bar.button"),
                    style = service.getTextStyle(
                        "feedback_screen.top_bar.button"
                    )
                )
            }
        }
    )
}
