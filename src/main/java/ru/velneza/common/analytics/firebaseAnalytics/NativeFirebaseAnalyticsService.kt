package ru.velneza.common.analytics.firebaseAnalytics

/**
 * Declares no common members. Each platform's actual may add its own.
 */
expect interface NativeFirebaseAnalyticsService {
}
