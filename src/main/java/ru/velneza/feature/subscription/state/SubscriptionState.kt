/*
 * Immutable subscription state holding the loading status, the main subscription flag, and the
 * category list, which is null until set.
 */
package ru.velneza.feature.subscription.state

import ru.velneza.common.state.LoadingState
import ru.velneza.feature.subscription.model.SubscriptionCategory

data class SubscriptionState(
    val loadingState: LoadingState = LoadingState.Loading,
    val mainSubscribe: Boolean = true,
    val data: List<SubscriptionCategory>? = null,
) {
    companion object {
        /**
         * Returns a new default instance each call: loading, subscribed, and no data.
         */
        fun getInstance() = SubscriptionState()
    }
}
