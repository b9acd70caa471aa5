/*
 * Koin definition that answers DorraRaService with a new DorraRaServiceImpl each time Koin runs
 * it.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.analytics.dorrara.DorraRaService
import ru.velneza.common.analytics.dorrara.DorraRaServiceImpl

val DorraRaServiceDefinition: Definition<DorraRaService> = {
    DorraRaServiceImpl()
}
