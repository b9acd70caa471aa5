// Stand-in for Firebase Analytics (not served here): nothing is sent anywhere. Each event is written
// to the log and the latest ones are kept in loggedEvents, so a test can see that an event arrived.
// The Event and Param constants hold the values the app relies on.
package com.google.firebase.analytics

import android.util.Log

object FirebaseAnalytics {

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
        const val ITEM_ID = "item_id"
    }

    private const val KEPT = 100
    private val events = ArrayList<Pair<String, Map<String, String>>>()

    /** The latest events logged (at most 100), oldest first: event name to its parameters. */
    val loggedEvents: List<Pair<String, Map<String, String>>>
        get() = synchronized(events) { events.toList() }

    internal fun record(name: String, params: Map<String, String>) {
        Log.i("FirebaseAnalytics", "$name $params")
        synchronized(events) {
            events.add(name to params)
            if (events.size > KEPT) events.removeAt(0)
        }
    }
}
