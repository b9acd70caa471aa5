/*
 * Renders one titled group of rubrics: an optional divider, a title line, then the rubric names as
 * clickable labels that wrap onto new lines. Every padding, spacing, color and text style is
 * looked up by path from ResourcesService. Taps are passed to the caller together with the rubric
 * that was tapped.
 */
package ru.velneza.android.feature.rubrics.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.buildAnnotatedString
import org.koin.androidx.compose.get
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.nodes.model.Rubric

/**
 * FlowRow needs the ExperimentalLayoutApi opt-in. res defaults to the instance Koin resolves, and
 * a caller can pass its own instead.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun RubricRowView(
    title: String,
    rubrics: List<Rubric>,
    isDivider: Boolean,
    res: ResourcesService = get(),
    onRubricClick: (Rubric) -> Unit,
) {
    // The bottom padding separates this group from whatever the parent lays out after it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                bottom = res.getDimen(
                    path = "rubrics_screen.rubrics.modifier.padding_bottom"
                )
            )
    ) {
        // When isDivider is false nothing is drawn in this slot, so the title sits at the top of
        // the column.
        if (isDivider) {
            Divider(
                modifier = Modifier
                    .padding(
                        horizontal = res.getDimen(
                            "rubrics_screen.divider.modifier.padding_horizontal"
                        )
                    ),
                color = res.getColor("rubrics_screen.divider")
            )
        }
        val textStyle = res.getTextStyle(path = "rubrics_screen.title")
        Text(
            text = title,
            modifier = Modifier.padding(
                start = res.getDimen(
                    path = "rubrics_screen.title.modifier.padding_start"
                ),
                top = res.getDimen(
                    path = "rubrics_screen.title.modifier.padding_top"
                ),
                bottom = res.getDimen(
                    path = "rubrics_screen.title.modifier.padding_bottom"
                ),
            ),
            style = textStyle,
        )
        // Labels that don't fit in the width wrap to a new line. spacedBy only sets the horizontal
        // gap between labels on one line; the vertical gap between lines comes from each label's
        // bottom padding.
        FlowRow(
            modifier = Modifier
                .padding(
                    horizontal = res.getDimen(
                        path = "rubrics_screen.rubrics.row.modifier.padding_horizontal"
                    )
                ),
            horizontalArrangement = Arrangement
                .spacedBy(
                    space = res.getDimen(
                        path = "rubrics_screen.rubrics.row.modifier.spaced_by",
                    ),
                    alignment = Alignment.Start,
                ),
        ) {
            // An empty list still shows the title above an empty row.
            rubrics.forEach { rubric ->
                val annotatedString = buildAnnotatedString {
                    // A null name becomes an empty string, so that rubric is still laid out with
                    // its padding rather than skipped.
                    append(rubric.name.orEmpty())
                }

                val textStyle = res
                    .getTextStyle(path = "rubrics_screen.rubric_text")

                // ClickableText hands the tapped character offset to the lambda. It is ignored
                // here, so a tap anywhere on the label selects the whole rubric.
                ClickableText(
                    text = annotatedString,
                    modifier = Modifier.padding(
                        bottom = res.getDimen(
                            path = "rubrics_screen.rubric_text.modifier.padding_bottom"
                        )
                    ),
                    style = textStyle,
                ) {
                    onRubricClick(rubric)
                }
            }
        }
    }
}
