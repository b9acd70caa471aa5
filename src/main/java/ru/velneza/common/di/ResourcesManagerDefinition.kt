/*
 * Koin definition supplying ResourcesManager as a new ResourcesManagerImpl on each call.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.resources.ResourcesManager
import ru.velneza.common.resources.ResourcesManagerImpl

val ResourcesManagerDefinition: Definition<ResourcesManager> = {
    ResourcesManagerImpl()
}
