// Stand-in for Firebase Analytics' Kotlin extensions (not served here): `Firebase.analytics` and
// `logEvent(name) { param(key, value) }`, which hand the event to the FirebaseAnalytics stand-in.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics

fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    record(name, ParametersBuilder().apply(block).params)
}

class ParametersBuilder {
    internal val params = LinkedHashMap<String, String>()

    fun param(key: String, value: String) {
        params[key] = value
    }
}
