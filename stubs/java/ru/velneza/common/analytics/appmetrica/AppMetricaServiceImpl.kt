// Stand-in for the AppMetrica analytics service (its SDK is not served here): nothing is sent
// anywhere. Each event is written to the log and the latest ones are kept in sentEvents, so a test
// can see that an event arrived.
package ru.velneza.common.analytics.appmetrica

import android.util.Log
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam

class AppMetricaServiceImpl : AppMetricaService {

    private val events = ArrayList<Pair<LogEvent, Map<LogEventParam, Any>>>()

    /** The latest events sent (at most 100), oldest first: event to its parameters. */
    val sentEvents: List<Pair<LogEvent, Map<LogEventParam, Any>>>
        get() = synchronized(events) { events.toList() }

    override fun init() {
        Log.i(TAG, "init")
    }

    override fun sendEvent(event: LogEvent, params: Map<LogEventParam, Any>) {
        Log.i(TAG, "${event.str} " + params.entries.joinToString(", ", "{", "}") { "${it.key.str}=${it.value}" })
        synchronized(events) {
            events.add(event to params.toMap())
            if (events.size > KEPT) events.removeAt(0)
        }
    }

    private companion object {
        const val TAG = "AppMetrica"
        const val KEPT = 100
    }
}
