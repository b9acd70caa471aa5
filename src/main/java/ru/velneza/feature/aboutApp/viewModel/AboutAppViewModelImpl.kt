/*
 * Sends a screen-open analytics event, tagged with a fixed screen name and class, whenever its
 * view is shown; the navigator comes from the constructor.
 */
package ru.velneza.feature.aboutApp.viewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.viewModel.KmpViewModelImpl

class AboutAppViewModelImpl(
    override val navigator: Navigator
) : KmpViewModelImpl(), KoinComponent, AboutAppViewModel {

    /**
     * Koin's inject is lazy, so the service is resolved on first use.
     */
    private val analytics: AnalyticsService by inject()

    override fun onViewShown() {
        // The base handling runs before the event is sent.
        super.onViewShown()
        analytics.sendEvent(
            LogEvent.OPEN_SCREEN,
            mapOf(
                LogEventParam.SCREEN_NAME to "О приложении",
                LogEventParam.SCREEN_CLASS to "MainActivity"
            )
        )
    }
}
