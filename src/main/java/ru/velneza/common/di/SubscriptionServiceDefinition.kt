/*
 * Koin definition supplying SubscriptionService as a fresh SubscriptionServiceImpl on each call,
 * taking no parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.subscription.service.SubscriptionService
import ru.velneza.feature.subscription.service.SubscriptionServiceImpl

val SubscriptionServiceDefinition: Definition<SubscriptionService> = {
    SubscriptionServiceImpl()
}
