/*
 * Draws the rubrics screen as one scrolling column: a tinted logo first, then one row per rubric,
 * with the row composable picked by the rubric's type string. Spacing and colours come from the
 * resource service under string keys, and taps go up through onRubricClick. Whether a row gets a
 * divider depends on where the rubric sits relative to the "publishings" rubric, which
 * needsDivider works out from the full list.
 */
package ru.velneza.android.feature.rubrics.layouts

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.rubrics.components.AuthorRowView
import ru.velneza.android.feature.rubrics.components.EditionsRowView
import ru.velneza.android.feature.rubrics.components.NewspaperRowView
import ru.velneza.android.feature.rubrics.components.RadioView
import ru.velneza.android.feature.rubrics.components.RubricRowView
import ru.velneza.android.feature.rubrics.components.ThemeRowView
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.nodes.model.Rubric
import ru.velneza.feature.rubrics.state.RubricsState
import ru.velneza.feature.rubrics.viewModel.RubricsViewModel

/**
 * The service defaults to the Koin-provided instance, so callers normally pass only the list, the
 * view-model wrapper and the click handler.
 */
@Composable
fun RubricLayout(
    service: ResourcesService = get(),
    rubrics: List<Rubric>,
    viewModelWrapper: StatefulViewModelWrapper<RubricsViewModel, RubricsState>,
    onRubricClick: (Rubric) -> Unit
) {
    LazyColumn(
        horizontalAlignment = Alignment.Start
    ) {
        // The logo is an ordinary lazy item rather than a fixed header, so it scrolls away with
        // the rubrics.
        item {
            Image(
                painter = painterResource(id = R.drawable.ic_logo_text),
                contentDescription = "ic_logo_text",
                modifier = Modifier.padding(
                    start = service.getDimen("rubrics_screen.logo_image.modifier.padding_start"),
                    top = service.getDimen("rubrics_screen.logo_image.modifier.padding_top"),
                    bottom = service.getDimen("rubrics_screen.logo_image.modifier.padding_bottom")
                ),
                colorFilter = ColorFilter.tint(service.getColor("rubrics_screen.title_top_bar"))
            )
        }
        // A type not named below renders an empty item; the "publishings" row takes no divider
        // flag at all.
        items(rubrics) { rubric ->
            when (rubric.type) {
                "themes" -> ThemeRowView(
                    title = rubric.name.orEmpty(),
                    themes = rubric.items.orEmpty(),
                    isDivider = needsDivider(rubrics, rubric),
                    onRubricClick = { onRubricClick(it) }
                )
                "authors" -> AuthorRowView(
                    title = rubric.name.orEmpty(),
                    authors = rubric.items.orEmpty(),
                    isDivider = needsDivider(rubrics, rubric),
                    onRubricClick = { onRubricClick(it) }
                )
                "rubrics" -> RubricRowView(
                    title = rubric.name.orEmpty(),
                    rubrics = rubric.items.orEmpty(),
                    isDivider = needsDivider(rubrics, rubric),
                    onRubricClick = { onRubricClick(it) }
                )
                "fm" -> RadioView(
                    rubric = rubric,
                    onRubricClick = { onRubricClick(it) },
                    isDivider = needsDivider(rubrics, rubric)
                )
                "daily" -> NewspaperRowView(
                    title = rubric.name.orEmpty(),
                    newspapers = rubric.items.orEmpty(),
                    isDivider = needsDivider(rubrics, rubric),
                    onRubricClick = { onRubricClick(it) },
                    onArchiveNewspapersClick = { viewModelWrapper.viewModel.onArchiveNewspapersClick(rubric.url.orEmpty()) }
                )
                "publishings" -> EditionsRowView(
                    title = rubric.name.orEmpty(),
                    editions = rubric.items.orEmpty(),
                    onRubricClick = { onRubricClick(it) }
                )
            }
        }
    }
}

/**
 * Returns true for the first rubric and for any rubric not directly after the first "publishings"
 * one; for types daily, publishings, fm, the fm row gets false and the daily row gets true.
 */
private fun needsDivider(rubrics: List<Rubric>, rubric: Rubric): Boolean {
    // indexOf matches by equality, so equal duplicates all take the first one's index.
    val index = rubrics.indexOf(rubric)
    // With no "publishings" rubric this is null, so every rubric past index 0 gets true.
    val editionsElement = rubrics.find { it.type == "publishings" }
    return index == 0 || (index > 0 && rubrics[index - 1] != editionsElement)
}
