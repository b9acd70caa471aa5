/*
 * Pairs a node with its subscription flag, which defaults to true.
 */
package ru.velneza.feature.subscription.model

import ru.velneza.feature.nodes.model.Node

data class SubscriptionModel(
    val node: Node,
    val isSubscribed: Boolean = true,
)
