/*
 * Builds a NativeResourcesServiceImpl when Koin resolves a ResourcesService through this
 * definition.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.resources.NativeResourcesServiceImpl

val ResourcesServiceDefinition: Definition<ResourcesService> = {
    NativeResourcesServiceImpl()
}
