/*
 * Declares the app-level contract for logging events with enum-keyed parameters to Firebase
 * Analytics.
 */
package ru.velneza.common.analytics.firebaseAnalytics

import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam

interface FirebaseAnalyticsService : NativeFirebaseAnalyticsService {
    fun sendEvent(event: LogEvent, params: Map<LogEventParam, Any>)
}
