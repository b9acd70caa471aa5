/*
 * Koin definition that answers AppMetricaService with a new AppMetricaServiceImpl, which gets its
 * own dependencies lazily from Koin.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.analytics.appmetrica.AppMetricaService
import ru.velneza.common.analytics.appmetrica.AppMetricaServiceImpl

val AppMetricaServiceDefinition: Definition<AppMetricaService> = {
    AppMetricaServiceImpl()
}
