/*
 * Turns Firebase Cloud Messaging data messages into system notifications and forwards refreshed
 * push tokens to SubscriptionService. Each incoming message registers the "documents_push"
 * channel, builds a deep link from its "url" field, wraps the link in a PendingIntent with a back
 * stack, and posts one notification. New tokens are sent on a background coroutine so the
 * messaging callback is not blocked. SubscriptionService, ConfigService and the Application are
 * resolved lazily from Koin, and init is empty.
 */
package ru.velneza.common.notification

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.net.toUri

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorsatix.velneria.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velneza.common.config.ConfigService
import ru.velneza.feature.subscription.service.SubscriptionService

class FirebaseNotificationServiceImpl : FirebaseMessagingService(), KoinComponent, NotificationService {
    /**
     * Scope on Dispatchers.Default, where onNewToken runs the token refresh off the callback
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private val subService by inject<SubscriptionService>()
    private val config by inject<ConfigService>()
    private val context by inject<Application>()

    override fun init() {

    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Get an instance of NotificationManager

        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Notification channel

        val NOTIFICATION_CHANNEL_ID = "documents_push"

        // This runs on every message; creating a channel that already exists only updates its name
        // and description, so the repeat is harmless.
        val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Новости", NotificationManager.IMPORTANCE_DEFAULT)
        notificationChannel.description = "Горячие новости"
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.BLUE
        mNotificationManager.createNotificationChannel(notificationChannel)


        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)


        val uri: Uri

        // "scheme://id" is turned into a document deep link; anything else opens the main screen
        val parts=message.data["url"]?.split("://")
        if(parts!=null) {
            if(parts.count()>=2) {
                uri = parts[1].let {
                    "velneria://Document/$it/${parts[0]}".toUri()
                }
            }
            else uri = "velneria://Main".toUri()
        }
        else {
            uri = "velneria://Main".toUri()
        }

        // Uses the injected Application context. Request code 0 with FLAG_UPDATE_CURRENT updates a
        // matching existing PendingIntent instead of creating another, and FLAG_IMMUTABLE stops
        // other apps from changing it.
        val resultPendingIntent = TaskStackBuilder.create(context).run {
                        // Add the intent, which inflates the back stack.
                        addNextIntentWithParentStack(Intent(Intent.ACTION_VIEW, uri))
                        // Get the PendingIntent containing the entire back stack.
                        getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    }



        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        with(notificationBuilder) {
            // The title comes from "text" and the body from "content_text"; a missing key passes
            // null.
            setContentTitle(message.data["text"])
            setContentText(message.data["content_text"])
            setAutoCancel(true)
            setSound(defaultSoundUri)
            setContentIntent(resultPendingIntent)
            setSmallIcon(R.drawable.ic_logo)
            setStyle(NotificationCompat.BigTextStyle().bigText(message.data["content_text"]))
            // The fixed id 0 means each new message replaces the notification already shown.
            mNotificationManager.notify(0, build())
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Fire-and-forget, so onNewToken returns before the token has been sent.
        scope.launch {
            subService.refreshPushToken(token)
        }
    }
}
