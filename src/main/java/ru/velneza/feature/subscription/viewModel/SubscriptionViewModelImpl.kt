/*
 * Keeps the subscription screen's state in a single state flow and changes it from coroutines on
 * the inherited scope. Showing the view loads the subscription categories and the overall
 * subscription flag, and logs a screen-open analytics event. Both toggle handlers update the state
 * first and call the service afterwards. If the call fails, they show an error message and put
 * back the value captured before the change. Refresh marks the state as loading and then reruns
 * the same load.
 */
package ru.velneza.feature.subscription.viewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.state.LoadingState
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.mainNavigation.service.ErrorService
import ru.velneza.feature.subscription.model.check
import ru.velneza.feature.subscription.service.SubscriptionService
import ru.velneza.feature.subscription.state.SubscriptionState

class SubscriptionViewModelImpl(override val navigator: Navigator) : StatefulKmpViewModelImpl<SubscriptionState>(),
    KoinComponent, SubscriptionViewModel {

    private val subService by inject<SubscriptionService>()
    private val errorService by inject<ErrorService>()
    private val analyticService by inject<AnalyticsService>()

    /**
     * Only this class writes to the flow; observers get it through state as a read-only StateFlow.
     */
    private val mutableState = MutableStateFlow(SubscriptionState())
    override val state: StateFlow<SubscriptionState>
        get() = mutableState


    override fun onViewShown() {
        super.onViewShown()
        getSubscriptions()
        analyticService.sendEvent(
            LogEvent.OPEN_SCREEN, mapOf(
                LogEventParam.SCREEN_NAME to "Уведомления",
                LogEventParam.SCREEN_CLASS to "MainActivity"
            )
        )
    }

    /**
     * Both service calls must succeed before the state changes, so a failure in either leaves the
     * previous data and flag in place and only sets loadingState to Error.
     */
    private fun getSubscriptions() {
        jobs.add(scope.launch {
            exceptionHandleable(block = {
                val list = subService.getSubscriptionCategories()
                val subscribed = subService.isSubscribed()
                mutableState.update {
                    it.copy(
                        loadingState = LoadingState.Success,
                        mainSubscribe = subscribed,
                        data = list
                    )
                }

            }, onError = { e ->
                mutableState.update {
                    it.copy(loadingState = LoadingState.Error(e))
                }
            })
        })
    }

    override fun onSubscribeClick(
        subscribe: Boolean,
    ) {
        scope.launch {
            // Read before the optimistic update so the error branch can restore what the user saw
            // before the click.
            val oldValue = mutableState.value.mainSubscribe
            exceptionHandleable({
                mutableState.update {
                    it.copy(mainSubscribe = subscribe)
                }
                if (subscribe) subService.subscribe()
                else subService.unsubscribe()
            }, {
                errorService.showError("При проведении операции произошла ошибка")
                mutableState.update {
                    it.copy(mainSubscribe = oldValue)
                }
            })
        }
    }

    override fun onSubscribeClick(subscribe: Boolean, id: Int, type: Int) {
        scope.launch {
            // If the category or tag is not in the current data, the previous value is taken as
            // the opposite of the request, so subscribe = true gives oldValue = false.
            val oldValue =
                mutableState.value.data?.firstOrNull { it.type == type }?.subscriptions?.firstOrNull { it.node.id == id }?.isSubscribed
                    ?: !subscribe
            exceptionHandleable({
                mutableState.update {
                    it.copy(data = it.data?.check(subscribe, id, type))
                }
                if (subscribe) subService.subscribeOnTag(id, type)
                else subService.unsubscribeOnTag(id, type)
            }, {
                errorService.showError("При проведении операции произошла ошибка")
                mutableState.update {
                    it.copy(data = it.data?.check(oldValue, id, type))
                }
            })
        }
    }

    override fun onRefreshClick() {
        jobs.add(scope.launch {
            exceptionHandleable({
                mutableState.update {
                    it.copy(loadingState = LoadingState.Loading)
                }
                // Starts a separate coroutine and returns at once, so Loading stays until that
                // load replaces it with Success or Error.
                getSubscriptions()
            })
        })
    }


}
