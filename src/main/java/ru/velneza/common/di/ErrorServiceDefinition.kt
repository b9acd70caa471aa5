/*
 * Koin definition supplying ErrorService as a new ErrorServiceImpl on each call, ignoring passed
 * parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.mainNavigation.service.ErrorService
import ru.velneza.feature.mainNavigation.service.ErrorServiceImpl

val ErrorServiceDefinition: Definition<ErrorService> = {
    ErrorServiceImpl()
}
