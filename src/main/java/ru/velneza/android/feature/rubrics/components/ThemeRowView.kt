/*
 * Renders one titled group of rubrics as a full-width column: an optional divider, then the title,
 * then one clickable name per rubric that passes its own Rubric to the caller's click handler.
 * Every dimension, color and text style is looked up by string key from ResourcesService, which
 * defaults to the instance Koin resolves.
 */
package ru.velneza.android.feature.rubrics.components

import androidx.compose.foundation.layout.Column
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

@Composable
fun ThemeRowView(
    title: String,
    themes: List<Rubric>,
    isDivider: Boolean,
    res: ResourcesService = get<ResourcesService>(),
    onRubricClick: (Rubric) -> Unit,
) {
    // with(res) brings getDimen, getColor and getTextStyle into scope, so every style lookup below
    // reads from the same service.
    with(res) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = getDimen("rubrics_screen.themes.modifier.padding_bottom"))
        ) {
            // When isDivider is false, the group starts directly with its title and no separator
            // line is drawn.
            if (isDivider) {
                Divider(
                    modifier = Modifier
                        .padding(horizontal = getDimen("rubrics_screen.divider.modifier.padding_horizontal")),
                    color = getColor("rubrics_screen.divider")
                )
            }
            Text(
                text = title,
                modifier = Modifier.padding(
                    start = getDimen("rubrics_screen.title.modifier.padding_start"),
                    top = getDimen("rubrics_screen.title.modifier.padding_top"),
                    bottom = getDimen("rubrics_screen.title.modifier.padding_bottom")
                ),
                style = getTextStyle("rubrics_screen.title")
            )
            Column(
                modifier = Modifier.padding(horizontal = getDimen("rubrics_screen.themes.column.modifier.padding_horizontal")),
                horizontalAlignment = Alignment.Start
            ) {
                // The names appear in list order; an empty themes list leaves only the title and
                // the optional divider visible.
                themes.forEach { rubric ->
                    ClickableText(
                        text = buildAnnotatedString {
                            // The annotated string holds only the plain name, so a click on any
                            // part of it calls the handler, and the character offset that
                            // ClickableText passes is ignored.
                            append(rubric.name)
                        },
                        modifier = Modifier.padding(bottom = getDimen("rubrics_screen.themes.theme_name.modifier.padding_bottom")),
                        style = getTextStyle("rubrics_screen.themes.theme_name"),
                        onClick = {
                            onRubricClick(rubric)
                        }
                    )
                }
            }
        }
    }
}
