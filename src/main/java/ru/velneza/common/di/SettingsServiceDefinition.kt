/*
 * Builds a SettingsServiceImpl when Koin resolves a SettingsService through this definition.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.settings.service.SettingsService
import ru.velneza.feature.settings.service.SettingsServiceImpl

val SettingsServiceDefinition: Definition<SettingsService> = {
    SettingsServiceImpl()
}
