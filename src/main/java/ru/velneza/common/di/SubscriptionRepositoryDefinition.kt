/*
 * Builds a SubscriptionRepositoryImpl when Koin resolves a SubscriptionRepository through this
 * definition, taking no dependencies.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.subscription.network.SubscriptionRepository
import ru.velneza.feature.subscription.network.SubscriptionRepositoryImpl

val SubscriptionRepositoryDefinition: Definition<SubscriptionRepository> = {
    SubscriptionRepositoryImpl()
}
