/*
 * Manages push notifications: a global on/off toggle kept in preferences, plus per-tag
 * subscriptions fetched from the repository and cached in memory. Every server call needs the
 * stored push token, and when it is null the subscribe and unsubscribe methods do nothing. init
 * and refreshPushToken send the global subscription again when the toggle is on. Tag categories
 * are built from the cached list and the settings' tag types.
 */
package ru.velneza.feature.subscription.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam
import ru.velneza.common.storage.PrefService
import ru.velneza.feature.nodes.model.Node
import ru.velneza.feature.settings.service.SettingsService
import ru.velneza.feature.subscription.model.SubscriptionCategory
import ru.velneza.feature.subscription.model.addSubscription
import ru.velneza.feature.subscription.network.SubscriptionRepository

class SubscriptionServiceImpl : KoinComponent, SubscriptionService {
    private val subRepo: SubscriptionRepository by inject()
    private val pref: PrefService by inject()
    private val analytics: AnalyticsService by inject()
    private val settingsService: SettingsService by inject()
    /**
     * Used only by init, so that call returns without waiting on the network.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    // Cached tag subscriptions; cleared whenever a tag subscription changes.
    private var subscriptions: List<Node>? = null

    override fun init() {
        scope.launch {
            sendSubscribeRequestIfToggleOn()
        }
    }

    override suspend fun isSubscribed(): Boolean {
        return pref.notificationToggle
    }

    override suspend fun isSubscribed(id: Int, type: Int): Boolean {
        // Both fields must match: a node with id 5 and type 2 does not count for id 5 and type 1.
        return getSubscriptions().any { subscription -> subscription.id == id && subscription.type == type }
    }

    override suspend fun getSubscriptionCategories(): List<SubscriptionCategory> {
        val result = ArrayList<SubscriptionCategory>()
        val subscriptions = getSubscriptions()
        val tagTypes = settingsService.getTagsTypes()

        result.addSubscription(
            subscriptions = subscriptions,
            categories = tagTypes,
            isSubscribed = { id, type -> isSubscribed(id, type) },
        )

        return result
    }

    override suspend fun getSubscriptions(): List<Node> {
        // Only null triggers a fetch; a cached empty list is returned as is.
        subscriptions?.let { return it }

        val result = subRepo.getSubscriptions()
        subscriptions = result
        return result
    }

    override suspend fun refreshPushToken(token: String) {
        pref.notificationToken = token
        sendSubscribeRequestIfToggleOn()
    }

    private suspend fun sendSubscribeRequestIfToggleOn() {
        if (pref.notificationToggle) {
            try {
                // Failures go to analytics instead of being thrown, so neither init's coroutine
                // nor token refresh fails.
                pref.notificationToken?.let { token -> subRepo.subscribe(token) }
            } catch (e: Throwable) {
                analytics.sendEvent(LogEvent.SUBSCRIPTION_ERROR, mapOf(LogEventParam.ERROR_MESSAGE to e.message.toString()))
            }
        }
    }

    override suspend fun subscribe() {
        pref.notificationToken?.let { token ->
            subRepo.subscribe(token)
            // The toggle changes only after the repository call returns, so if that call throws,
            // the old value stays.
            pref.notificationToggle = true
        }
    }

    override suspend fun unsubscribe() {
        pref.notificationToken?.let { token ->
            subRepo.unsubscribe(token)
            pref.notificationToggle = false
        }
    }

    override suspend fun subscribeOnTag(id: Int, type: Int) {
        pref.notificationToken?.let { token ->
            subRepo.subscribeOnTag(token, id, type)
            // Dropping the cache makes the next getSubscriptions fetch the list again.
            subscriptions = null
        }
    }

    override suspend fun unsubscribeOnTag(id: Int, type: Int) {
        pref.notificationToken?.let { token ->
            subRepo.unsubscribeOnTag(token, id, type)
            subscriptions = null
        }
    }
}
