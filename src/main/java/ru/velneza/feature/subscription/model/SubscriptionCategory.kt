/*
 * Groups subscription entries under one tag type and its display name.
 */
package ru.velneza.feature.subscription.model

data class SubscriptionCategory(
    val type: Int,
    val name: String,
    val subscriptions: MutableList<SubscriptionModel> = mutableListOf()
)
