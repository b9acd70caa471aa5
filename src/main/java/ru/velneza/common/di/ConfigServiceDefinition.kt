/*
 * Koin definition that answers ConfigService with a new ConfigServiceImpl each time Koin runs it.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.config.ConfigService
import ru.velneza.common.config.ConfigServiceImpl

val ConfigServiceDefinition: Definition<ConfigService> = {
    ConfigServiceImpl()
}
