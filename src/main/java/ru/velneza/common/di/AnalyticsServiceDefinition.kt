/*
 * Koin definition that answers AnalyticsService with a new NativeAnalyticsServiceImpl each time
 * Koin runs it.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.analytics.NativeAnalyticsServiceImpl

val AnalyticsServiceDefinition: Definition<AnalyticsService> = {
    NativeAnalyticsServiceImpl()
}
