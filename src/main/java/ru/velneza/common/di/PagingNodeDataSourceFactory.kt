package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.nodes.service.PagingNodeDataSource
import ru.velneza.feature.nodes.service.PagingNodeDataSourceImpl

/**
 * Callers must pass parametersOf(nodeId, nodeType), both Int and in that order, or resolution
 * fails.
 */
val PagingNodeDataSourceFactory: Definition<PagingNodeDataSource> = { holder ->
    val nodeId: Int = holder.elementAt(0, Int::class)
    val nodeType: Int = holder.elementAt(1, Int::class)
    PagingNodeDataSourceImpl(nodeId, nodeType)
}
