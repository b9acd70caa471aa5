package ru.velneza.feature.subscription.service

import ru.velneza.feature.nodes.model.Node
import ru.velneza.feature.subscription.model.SubscriptionCategory

/**
 * Unlike the repository, the tag and main subscription calls take no token, so implementations
 * supply the current push token themselves; isSubscribed(id, type) uses the same id and type pair
 * as subscribeOnTag.
 */
interface SubscriptionService {

    /**
     * Initializes the service
     */
    fun init()

    /**
     * Get list of subscription categories
     */
    suspend fun getSubscriptionCategories(): List<SubscriptionCategory>

    /**
     * Fetch list of user-selected tags
     */
    suspend fun getSubscriptions(): List<Node>

    /**
     * Fetch user Main subscription status
     */
    suspend fun isSubscribed(): Boolean

    /**
     * Fetch user subscription status based on given params
     */
    suspend fun isSubscribed(id: Int, type: Int): Boolean

    /**
     * Subscribe to a given tag
     */
    suspend fun subscribeOnTag(id: Int, type: Int)

    /**
     * Unsubscribe from a given tag
     */
    suspend fun unsubscribeOnTag(id: Int, type: Int)

    /**
     * Main subscription
     */
    suspend fun subscribe()

    /**
     * Main unsubscribe
     */
    suspend fun unsubscribe()

    /**
     * Check current push token and replace, if needed
     */
    suspend fun refreshPushToken(token: String)

}
