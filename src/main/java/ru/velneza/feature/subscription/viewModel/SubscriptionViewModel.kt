/*
 * Contract for a subscription sub-screen view model: the UI observes SubscriptionState through a
 * StateFlow and reports subscribe toggles and refresh clicks back through these methods.
 */
package ru.velneza.feature.subscription.viewModel

import kotlinx.coroutines.flow.StateFlow

import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.common.viewModel.SubScreenViewModel
import ru.velneza.feature.subscription.state.SubscriptionState

interface SubscriptionViewModel : StatefulKmpViewModel<SubscriptionState>, SubScreenViewModel{
    override val state: StateFlow<SubscriptionState>
    fun onSubscribeClick(subscribe: Boolean)
    /**
     * Overload that also passes an id and a type with the subscribe flag.
     */
    fun onSubscribeClick(subscribe: Boolean, id: Int, type: Int)
    fun onRefreshClick()
}
