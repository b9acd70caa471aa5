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
    // The dimensions, colours and text styles are looked up by string key through res, which these
    // calls need in scope. By default res is resolved from Koin.
    with(res) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = "rubrics_screen.themes.modifier.padding_bottom".getDimen())
        ) {
            // When drawn, the divider sits above the title.
            if (isDivider) {
                Divider(
                    modifier = Modifier
                        .padding(horizontal = "rubrics_screen.divider.modifier.padding_horizontal".getDimen()),
                    color = "rubrics_screen.divider".getColor()
                )
            }
            Text(
                text = title,
                modifier = Modifier.padding(
                    start = "rubrics_screen.title.modifier.padding_start".getDimen(),
                    top = "rubrics_screen.title.modifier.padding_top".getDimen(),
                    bottom = "rubrics_screen.title.modifier.padding_bottom".getDimen()
                ),
                style = "rubrics_screen.title".getTextStyle()
            )
            Column(
                modifier = Modifier.padding(horizontal = "rubrics_screen.themes.column.modifier.padding_horizontal".getDimen()),
                horizontalAlignment = Alignment.Start
            ) {
                // With an empty list, only the optional divider and the title are drawn.
                themes.forEach { rubric ->
                    ClickableText(
                        text = buildAnnotatedString {
                            append(rubric.name)
                        },
                        modifier = Modifier.padding(bottom = "rubrics_screen.themes.theme_name.modifier.padding_bottom".getDimen()),
                        style = "rubrics_screen.themes.theme_name".getTextStyle(),
                        onClick = {
                            onRubricClick(rubric)
                        }
                    )
                }
            }
        }
    }
}
