package ru.velneza.common.analytics.firebaseAnalytics

/**
 * Declares no members of its own.
 */
interface NativeFirebaseAnalyticsService {
}
