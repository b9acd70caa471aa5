/*
 * Builds and edits subscription lists grouped by node type. addSubscription files each node under
 * the category for its type, and check returns a copy with one node's flag set.
 */
@file:JvmName("SubscriptionCategoryKt")

package ru.velneza.feature.subscription.model

import ru.velneza.feature.nodes.model.Node
import ru.velneza.feature.settings.model.TagType

suspend fun MutableList<SubscriptionCategory>.addSubscription(
    subscriptions: List<Node>?,
    categories: List<TagType>?,
    isSubscribed: suspend (Int, Int) -> Boolean,
) {
    subscriptions?.forEach { sub ->
        var category = firstOrNull { it.type == sub.type }
        // A missing category is created and appended, named by the TagType whose id equals the
        // node type, or empty if there is none; node types 1, 2, 1 give two categories.
        if (category == null) {
            category = SubscriptionCategory(
                sub.type,
                categories?.firstOrNull { it.id == sub.type }?.pluralName ?: "",
            )
                .also { add(it) }
        }
        category.subscriptions.add(
            SubscriptionModel(
                sub,
                isSubscribed(sub.id, sub.type)
            )
        )
    }
}

fun List<SubscriptionCategory>.check(
    subscribe: Boolean,
    id: Int,
    type: Int,
): List<SubscriptionCategory> {
    return map { category ->
        if (category.type == type) {
            // Copies only the matching category; every entry in it with that id gets the new flag.
            category.copy(
                subscriptions = category.subscriptions.map { sub ->
                    if (sub.node.id == id) {
                        sub.copy(isSubscribed = subscribe)
                    } else {
                        sub
                    }
                }.toMutableList()
            )
        } else {
            category
        }
    }
}
