/*
 * Builds a NewspaperRepositoryImpl when Koin resolves a NewspaperRepository through this
 * definition, with no dependencies.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.newspaper.network.NewspaperRepository
import ru.velneza.feature.newspaper.network.NewspaperRepositoryImpl

val NewspaperRepositoryDefinition: Definition<NewspaperRepository> = {
    NewspaperRepositoryImpl()
}
