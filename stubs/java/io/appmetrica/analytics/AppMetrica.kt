// Stand-in for the AppMetrica SDK (not served here): nothing is sent anywhere. Once activated, each
// reported event is written to the log and the latest ones are kept in reportedEvents, so a test can
// see that an event arrived.
package io.appmetrica.analytics

import android.content.Context
import android.util.Log

object AppMetrica {

    private const val KEPT = 100
    private val events = ArrayList<Pair<String, Map<String, Any>>>()
    private var apiKey: String? = null

    /** The latest events reported (at most 100), oldest first: event name to its attributes. */
    val reportedEvents: List<Pair<String, Map<String, Any>>>
        get() = synchronized(events) { events.toList() }

    @JvmStatic
    fun activate(context: Context, config: AppMetricaConfig) {
        apiKey = config.apiKey
        Log.i("AppMetrica", "activated for ${context.packageName}")
    }

    @JvmStatic
    fun reportEvent(eventName: String, attributes: Map<String, Any>) {
        if (apiKey == null) {
            Log.w("AppMetrica", "not activated, $eventName dropped")
            return
        }
        Log.i("AppMetrica", "$eventName $attributes")
        synchronized(events) {
            events.add(eventName to attributes.toMap())
            if (events.size > KEPT) events.removeAt(0)
        }
    }
}
