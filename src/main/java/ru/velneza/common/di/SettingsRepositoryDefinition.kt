/*
 * Koin definition supplying SettingsRepository as a fresh SettingsRepositoryImpl on each call,
 * taking no parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.settings.network.SettingsRepository
import ru.velneza.feature.settings.network.SettingsRepositoryImpl

val SettingsRepositoryDefinition: Definition<SettingsRepository> = {
    SettingsRepositoryImpl()
}
