/*
 * Koin definition supplying ReviewService as a new ReviewServiceImpl on each call, ignoring passed
 * parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.mainNavigation.service.ReviewService
import ru.velneza.feature.mainNavigation.service.ReviewServiceImpl

val ReviewServiceDefinition: Definition<ReviewService> = {
    ReviewServiceImpl()
}
