/*
 * Analytics entry point for typed events, URL events and inherited setup.
 */
package ru.velneza.common.analytics

interface AnalyticsService : NativeAnalyticsService {
    fun sendEvent(event: LogEvent, params: Map<LogEventParam, Any> = emptyMap())
    fun sendURLEvent(url: String)
}
