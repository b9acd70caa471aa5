/*
 * Builds a NodesServiceImpl when Koin resolves a NodesService through this definition.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.nodes.service.NodesService
import ru.velneza.feature.nodes.service.NodesServiceImpl

val NodesServiceDefinition: Definition<NodesService> = {
    NodesServiceImpl()
}
