/*
 * Forwards app events to Firebase Analytics, translating the app's own event and parameter enums
 * into Firebase's standard names through the companion maps. Keys missing from those maps fall
 * back to the enum's str, so unmapped events and parameters are logged under custom names.
 */
package ru.velneza.common.analytics.firebaseAnalytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import org.koin.core.component.KoinComponent
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam

class FirebaseAnalyticsServiceImpl: KoinComponent, FirebaseAnalyticsService {

    companion object {
        /**
         * Only OPEN_SCREEN has a standard equivalent, so it is logged as Firebase's screen_view
         * event.
         */
        val eventMap: Map<LogEvent, String> = mapOf(
            LogEvent.OPEN_SCREEN to FirebaseAnalytics.Event.SCREEN_VIEW
        )

        val paramMap: Map<LogEventParam, String> = mapOf(
            LogEventParam.SCREEN_NAME to FirebaseAnalytics.Param.SCREEN_NAME,
            LogEventParam.SCREEN_CLASS to FirebaseAnalytics.Param.SCREEN_CLASS,
            LogEventParam.ITEM_ID to FirebaseAnalytics.Param.ITEM_ID
        )
    }

    override fun sendEvent(event: LogEvent, params: Map<LogEventParam, Any>) {
        Firebase.analytics.logEvent(eventMap[event] ?: event.str) {
            params.forEach {
                // Every value goes through toString, so an Int 42 arrives as the string "42"
                // rather than a number; an empty map logs the event with no parameters.
                param(paramMap[it.key] ?: it.key.str, it.value.toString())
            }
        }
    }

}
