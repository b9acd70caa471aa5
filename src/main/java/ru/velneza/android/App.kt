/*
 * Boots the application: Koin is started with the Android context and the app module, and then the
 * analytics, ad and notification services are taken from the container and initialized in that
 * order. It also supplies the WorkManager configuration, which runs work on a single-threaded
 * executor and logs at debug level.
 */
package ru.velneza.android

import android.app.Application
import android.util.Log
import androidx.work.Configuration
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.logger.Level
import ru.velneza.android.di.androidModule
import ru.velneza.common.ad.AdfoxService
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.di.initKoin
import ru.velneza.common.notification.NotificationService
import java.util.concurrent.Executors

class App : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        initKoin {
            androidLogger(Level.NONE)
            androidContext(this@App)
            // Lets a later definition of the same type replace an earlier one instead of failing
            // at startup.
            allowOverride(true)

            modules(androidModule())
        }
        // Must follow initKoin, because the lazy injections inside resolve from the started
        // container.
        initServices()
    }

    private fun initServices() {
        val analyticsService by inject<AnalyticsService>()
        val adfoxService by inject<AdfoxService>()
        val notificationService by inject<NotificationService>()
        analyticsService.init()
        adfoxService.initialize()
        notificationService.init()
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setExecutor(Executors.newSingleThreadExecutor(Executors.defaultThreadFactory()))
            .setMinimumLoggingLevel(Log.DEBUG)
            .build()
}
