/*
 * Forwards analytics calls to three backends that Koin injects. Subclasses must supply init and
 * can reach the backends through the protected fields.
 */
package ru.velneza.common.analytics

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.analytics.appmetrica.AppMetricaService
import ru.velneza.common.analytics.firebaseAnalytics.FirebaseAnalyticsService
import ru.velneza.common.analytics.dorrara.DorraRaService

abstract class AnalyticsServiceImpl : KoinComponent, AnalyticsService {
    /**
     * Koin resolves each backend lazily, on first use, not when the class is built.
     */
    protected val appMetricaService: AppMetricaService by inject()
    protected val firebaseAnalyticsService: FirebaseAnalyticsService by inject()
    protected val dorraRaService: DorraRaService by inject()

    /**
     * Events reach AppMetrica and Firebase only; URL events reach DorraRa only.
     */
    override fun sendEvent(event: LogEvent, params: Map<LogEventParam, Any>) {
        appMetricaService.sendEvent(event, params)
        firebaseAnalyticsService.sendEvent(event, params)
    }

    override fun sendURLEvent(url: String) {
        // The URL is passed on as it is, with no parameters.
        dorraRaService.sendEvent(url)
    }
}
