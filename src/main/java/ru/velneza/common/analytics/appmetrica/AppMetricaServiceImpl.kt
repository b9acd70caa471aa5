/*
 * Sends analytics events to AppMetrica. ConfigService and the Application come lazily from Koin on
 * first use. init activates AppMetrica with the API key from ConfigService, and should run before
 * sendEvent.
 */
package ru.velneza.common.analytics.appmetrica

import android.app.Application
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam
import ru.velneza.common.config.ConfigService

class AppMetricaServiceImpl: KoinComponent, AppMetricaService {

    private val configService: ConfigService by inject<ConfigService>()
    private val context: Application by inject<Application>()

    override fun init() {
        AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder(configService.appMetricaApikey).build())
    }

    override fun sendEvent(event: LogEvent, params: Map<LogEventParam, Any>) {
        // Parameter keys become their str strings while values pass unchanged. If two keys share
        // the same str, the last one in the map wins.
        AppMetrica.reportEvent(event.str, params.mapKeys { it.key.str })
    }

}
