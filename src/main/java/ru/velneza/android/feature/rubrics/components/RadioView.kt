/*
 * Renders one rubric as a full-width row: an optional divider, then the rubric's name as tappable
 * text. Every padding, color and text style is looked up by key from the resource service. A tap
 * anywhere on the text hands the same rubric back to the caller.
 */
package ru.velneza.android.feature.rubrics.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.PlatformParagraphStyle
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.LineHeightStyle
import org.koin.androidx.compose.get
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.nodes.model.Rubric

/**
 * The service defaults to the instance resolved by Koin's get(), so a caller can pass its own
 * instead.
 */
@Composable
fun RadioView(
    rubric: Rubric,
    onRubricClick: (Rubric) -> Unit,
    isDivider: Boolean,
    service: ResourcesService = get(),
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = service.getDimen("rubrics_screen.radio.modifier.padding_bottom")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When isDivider is false, the row starts directly with the text and keeps only its bottom
        // padding.
        if (isDivider) {
            Divider(
                modifier = Modifier
                    .padding(
                        horizontal = service.getDimen("rubrics_screen.divider.modifier.padding_horizontal")
                    ),
                color = service.getColor("rubrics_screen.divider"),
            )
        }
        // A null name becomes empty text, so the row still renders but shows no label.
        val annotatedString = buildAnnotatedString { append(rubric.name.orEmpty()) }
        // The looked-up style is copied with its platform style and line height style reset to
        // defaults. The click handler ignores the tapped offset.
        ClickableText(
            text = annotatedString,
            modifier = Modifier
                .padding(
                    start = service.getDimen("rubrics_screen.radio.clickable_text.modifier.padding_start"),
                    top = service.getDimen("rubrics_screen.radio.clickable_text.modifier.padding_top")
                ),
            style = service.getTextStyle("rubrics_screen.rubric_text.radio_title")
                .copy(
                    platformStyle = PlatformTextStyle(
                        spanStyle = null,
                        paragraphStyle = PlatformParagraphStyle.Default
                    ),
                    lineHeightStyle = LineHeightStyle.Default,
                ),
            onClick = { onRubricClick(rubric) }
        )
    }
}
