/*
 * Builds a PrefServiceImpl when Koin resolves PrefService through this definition.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.storage.PrefService
import ru.velneza.common.storage.PrefServiceImpl

val PrefServiceDefinition: Definition<PrefService> = {
    PrefServiceImpl()
}
