/*
 * Builds a FirebaseAnalyticsServiceImpl when Koin resolves a FirebaseAnalyticsService through this
 * definition; it needs no dependencies.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.analytics.firebaseAnalytics.FirebaseAnalyticsService
import ru.velneza.common.analytics.firebaseAnalytics.FirebaseAnalyticsServiceImpl

val FirebaseAnalyticsServiceDefinition: Definition<FirebaseAnalyticsService> = {
    FirebaseAnalyticsServiceImpl()
}
