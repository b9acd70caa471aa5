/*
 * Drives the rubrics screen by loading rubrics from NodesService into a private MutableStateFlow
 * and turning clicks into navigator calls built from numbers parsed out of URL paths. A load
 * starts when the view is shown and again on refresh, each as a coroutine launched in the
 * inherited scope whose job is added to the inherited jobs list. The state moves from Loading to
 * Success, Empty or Error.
 */
package ru.velneza.feature.rubrics.viewModel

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
import ru.velneza.feature.nodes.model.Rubric
import ru.velneza.feature.nodes.service.NodesService
import ru.velneza.feature.rubrics.state.RubricsState

class RubricsViewModelImpl(
    private val navigator: Navigator
) : RubricsViewModel, StatefulKmpViewModelImpl<RubricsState>(), KoinComponent {
    /**
     * Both services are resolved lazily through Koin on first use, so they must be registered
     * before onViewShown runs.
     */
    private val nodesService: NodesService by inject()
    private val analytics: AnalyticsService by inject()
    private val mutableState = MutableStateFlow(RubricsState())
    override val state: StateFlow<RubricsState>
        get() = mutableState

    override fun onViewShown() {
        super.onViewShown()
        // Every call reloads the rubrics, and the analytics event is sent without waiting for that
        // load to finish.
        getRubrics()
        analytics.sendEvent(
            LogEvent.OPEN_SCREEN, mapOf(
                LogEventParam.SCREEN_NAME to "Рубрики",
                LogEventParam.SCREEN_CLASS to "MainActivity"
            )
        )
    }

    private fun getRubrics() {
        jobs.add(scope.launch {
            // On error only loadingState changes, so rubrics from an earlier successful load stay
            // in the state.
            exceptionHandleable(
                block = {
                    val rubricsList = nodesService.getRubrics()
                    mutableState.update { model ->
                        model.copy(
                            loadingState = when {
                                // Zero rubrics yields Empty rather than Success, together with the
                                // empty list.
                                rubricsList.isEmpty() -> LoadingState.Empty
                                else -> LoadingState.Success
                            },
                            rubricsList = rubricsList
                        )
                    }
                },
                onError = { error ->
                    mutableState.update { model ->
                        model.copy(
                            loadingState = LoadingState.Error(error)
                        )
                    }
                }
            )
        })
    }

    override fun onRubricClick(rubric: Rubric) {
        val segments = rubric.url?.split("/")

        // Example: url "/a/12/345" splits into ["", "a", "12", "345"], so nodeId is 345 and the
        // second argument is 12. A null url, fewer than four segments or a non-numeric one does nothing.
        val nodeId = segments?.getOrNull(3)?.toIntOrNull()
        val nodeType = segments?.getOrNull(2)?.toIntOrNull()
        if (nodeId != null && nodeType != null) navigator.navigateToNode(nodeId, nodeType)
    }

    override fun onRefreshClick() {
        // The state is set to Loading first, then getRubrics launches its own job, so this
        // coroutine ends without waiting for the load.
        jobs.add(scope.launch {
            exceptionHandleable(
                block = {
                    mutableState.update { model ->
                        model.copy(
                            loadingState = LoadingState.Loading,
                        )
                    }
                    getRubrics()
                }
            )
        })
    }

    override fun onArchiveNewspapersClick(url: String) {
        val newspapersList: List<String> = url.split("/")
        // Example: url "/a/7" splits into ["", "a", "7"], giving newspaper id 7; fewer than three
        // segments or a non-numeric third one navigates nowhere.
        newspapersList.getOrNull(2)?.toIntOrNull()?.let { navigator.navigateToNewspaper(it) }
    }
}
