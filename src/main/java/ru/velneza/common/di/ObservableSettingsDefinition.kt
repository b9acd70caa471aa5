/*
 * Supplies ObservableSettings by casting Settings(), which throws ClassCastException if that
 * instance is not observable.
 */
package ru.velneza.common.di

import com.russhwolf.settings.ObservableSettings
import com.russhwolf.settings.Settings
import org.koin.core.definition.Definition

val ObservableSettingsDefinition: Definition<ObservableSettings> = {
    Settings() as ObservableSettings
}
