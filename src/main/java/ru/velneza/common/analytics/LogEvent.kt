/*
 * Event kinds that callers pass to sendEvent, each carrying a string name.
 */
package ru.velneza.common.analytics

enum class LogEvent(val str: String) {
    OPEN_SCREEN("screen_view"),
    SUBSCRIPTION_ERROR("subscription_error")
}
