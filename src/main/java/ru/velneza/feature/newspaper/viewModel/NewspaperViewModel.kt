/*
 * Defines the newspaper screen view model contract: a state flow of NewspaperState plus handlers
 * for appending, refreshing by gesture or button, and opening a newspaper.
 */
package ru.velneza.feature.newspaper.viewModel

import kotlinx.coroutines.flow.StateFlow
import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.common.viewModel.SubScreenViewModel
import ru.velneza.feature.newspaper.model.Newspaper
import ru.velneza.feature.newspaper.state.NewspaperState

interface NewspaperViewModel: StatefulKmpViewModel<NewspaperState>, SubScreenViewModel {
    override val state: StateFlow<NewspaperState>
    fun onAppend()
    fun onRefresh()
    fun onRefreshClick()
    fun onNewspaperClick(newspaper: Newspaper)
}
