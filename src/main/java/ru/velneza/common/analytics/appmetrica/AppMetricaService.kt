/*
 * AppMetrica backend contract: setup through init, plus event sending with typed parameters.
 */
package ru.velneza.common.analytics.appmetrica

import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam

interface AppMetricaService : NativeAppMetricaService {
    fun sendEvent(event: LogEvent, params: Map<LogEventParam, Any>)
}
