// Stand-in for Firebase Cloud Messaging (not served here): the service base class that the app's
// push service extends, and the RemoteMessage it receives. No push server is reached. When Android
// first creates the app's service, the stand-in issues this device's token (a random id kept in its
// own preferences) and hands it over through onNewToken, as the real service does with a new
// token; messages arrive by onMessageReceived(RemoteMessage(mapOf(...))) on the service.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.UUID

abstract class FirebaseMessagingService : Service() {

    override fun onCreate() {
        super.onCreate()
        val tokens = getSharedPreferences("firebase_messaging_stand_in", MODE_PRIVATE)
        if (tokens.getString("token", null) == null) {
            val token = UUID.randomUUID().toString()
            tokens.edit().putString("token", token).apply()
            onNewToken(token)
        }
    }

    open fun onMessageReceived(message: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

/** A push message: its data payload, key to value. */
class RemoteMessage(val data: Map<String, String>)
