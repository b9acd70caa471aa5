// Stand-in for Firebase Cloud Messaging (not served here): the service base class that the app's
// push service extends, and the RemoteMessage it receives. Nothing connects to a push server, so
// nothing calls onMessageReceived or onNewToken on its own; a test delivers a message by calling
// onMessageReceived(RemoteMessage(mapOf(...))) on the service.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

/** A push message: its data payload, key to value. */
class RemoteMessage(val data: Map<String, String>)
