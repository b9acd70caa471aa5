/*
 * Declares the contract of the rubrics screen view model: a read-only RubricsState flow plus
 * handlers for refresh, rubric clicks and archive newspaper clicks.
 */
package ru.velneza.feature.rubrics.viewModel

import kotlinx.coroutines.flow.StateFlow

import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.feature.nodes.model.Rubric
import ru.velneza.feature.rubrics.state.RubricsState

interface RubricsViewModel : StatefulKmpViewModel<RubricsState> {
    override val state: StateFlow<RubricsState>
    fun onArchiveNewspapersClick(url: String)
    fun onRefreshClick()
    fun onRubricClick(rubric: Rubric)
}
