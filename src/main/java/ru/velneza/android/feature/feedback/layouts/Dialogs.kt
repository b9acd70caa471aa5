/*
 * Shows a modal result dialog after a feedback submission, taking every size, color, string and
 * text style from ResourcesService by string key. The single composable draws nothing unless
 * isVisible is true. Otherwise it builds a rounded card whose icon, title and description switch
 * between two sets depending on whether type is FeedbackDialog.ERROR. Back press, an outside tap
 * and the close button all call onDismissRequest, so the caller must set isVisible to false to
 * hide the dialog.
 */
package ru.velneza.android.feature.feedback.layouts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.feedback.state.FeedbackDialog

/**
 * res defaults to an instance resolved from Koin through get(), so callers may omit it. isVisible
 * defaults to false, so a caller passing only type and the callbacks sees nothing.
 */
@Composable
fun FeedbackDialog(
    res: ResourcesService = get(),
    isVisible: Boolean = false,
    type: FeedbackDialog,
    onDismissRequest: () -> Unit,
    onReadNewsClick: () -> Unit
) {
    // The dialog keeps no state of its own. It stays on screen until the caller reacts to
    // onDismissRequest by recomposing with isVisible false.
    if (isVisible)
        Dialog(onDismissRequest = onDismissRequest) {
            // Modifier order matters here. The background is drawn with the rounded shape before
            // padding is applied, so the padding insets the content inside the colored card rather
            // than around it.
            Column(
                modifier = Modifier
                    .width(res.getDimen("feedback_screen.dialog.modifier.width"))
                    .background(
                        color = res.getColor("feedback_screen.dialog"),
                        shape = RoundedCornerShape(
                            res.getDimen("feedback_screen.dialog.modifier.radius")
                        )
                    )
                    .padding(res.getDimen("feedback_screen.dialog.modifier.padding")),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(
                        res.getDimen("feedback_screen.dialog.column.modifier.inset")
                    ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Any type other than ERROR falls through to the flag icon and the success
                    // texts, so a newly added FeedbackDialog value would be shown as a success.
                    Icon(
                        painter = painterResource(
                            if (type == FeedbackDialog.ERROR) R.drawable.ic_toy_head else R.drawable.ic_flag
                        ),
                        contentDescription = "image description",
                        tint = res.getColor("feedback_screen.dialog.icon")
                    )

                    // The title and description styles come from the success keys even in the
                    // error case, so both states share one text style.
                    Text(
                        text = (if (type == FeedbackDialog.ERROR)
                            res.getString("feedback_screen.dialog.failed.title")
                        else
                            res.getString("feedback_screen.dialog.success.title")),
                        textAlign = TextAlign.Center,
                        style = res.getTextStyle("feedback_screen.dialog.success.title")
                    )

                    Text(
                        text = (if (type == FeedbackDialog.ERROR)
                            res.getString("feedback_screen.dialog.failed.description")
                        else
                            res.getString("feedback_screen.dialog.success.description")),
                        textAlign = TextAlign.Center,
                        style = res.getTextStyle("feedback_screen.dialog.success.description")
                    )
                }
                // spacedBy with Alignment.End packs the buttons against the right edge with a
                // fixed gap between them.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = res.getDimen("feedback_screen.dialog.buttons.modifier.padding_top")),
                    horizontalArrangement = Arrangement.spacedBy(
                        res.getDimen("feedback_screen.dialog.buttons.modifier.inset"),
                        Alignment.End
                    ),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only non-error dialogs offer the read-news action. In the error case the row
                    // holds just the close button, which still sits right-aligned.
                    if (type != FeedbackDialog.ERROR)
                        Button(
                            onClick = onReadNewsClick,
                            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent)
                        ) {
                            Text(
                                text = res.getString("feedback_screen.dialog.buttons.read_news"),
                                style = res.getTextStyle("feedback_screen.dialog.buttons")
                            )
                        }
                    // Close reuses onDismissRequest, so pressing it has the same effect as
                    // dismissing by back press or an outside tap.
                    Button(
                        onClick = onDismissRequest,
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent)
                    ) {
                        Text(
                            text = res.getString("feedback_screen.dialog.buttons.close"),
                            style = res.getTextStyle("feedback_screen.dialog.buttons")
                        )
                    }
                }
            }
        }
}
