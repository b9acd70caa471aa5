/*
 * Contract for a web page sub-screen view model: screen state comes as a StateFlow of
 * WebPageState, while share data is emitted on a SharedFlow, which holds no current value.
 */
package ru.velneza.feature.webPage.viewModel

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import ru.velneza.common.model.ShareInfo
import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.common.viewModel.SubScreenViewModel
import ru.velneza.feature.webPage.state.WebPageState

interface WebPageViewModel : StatefulKmpViewModel<WebPageState>, SubScreenViewModel{
    override val state: StateFlow<WebPageState>
    fun onRefreshClick()
    fun onShareClick()
    val shareText: SharedFlow<ShareInfo>
    /**
     * The link may be null.
     */
    fun onLinkClick(link: String?)
}
