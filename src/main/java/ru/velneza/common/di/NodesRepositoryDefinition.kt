/*
 * Koin definition supplying NodesRepository as a new NodesRepositoryImpl on each call, with no
 * parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.nodes.network.NodesRepository
import ru.velneza.feature.nodes.network.NodesRepositoryImpl

val NodesRepositoryDefinition: Definition<NodesRepository> = {
    NodesRepositoryImpl()
}
