/*
 * Declares the push subscription operations: listing tagged nodes for this device, and subscribing
 * or unsubscribing a token either overall or for one tag.
 */
package ru.velneza.feature.subscription.network

import ru.velneza.feature.nodes.model.Node

interface SubscriptionRepository {
    suspend fun getSubscriptions(): List<Node>
    suspend fun subscribeOnTag(token: String, id: Int, type: Int)
    suspend fun unsubscribeOnTag(token: String, id: Int, type: Int)
    suspend fun subscribe(token: String)
    suspend fun unsubscribe(token: String)
}
