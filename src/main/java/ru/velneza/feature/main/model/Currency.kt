/*
 * Serializable holder for moexIndex, dollar, euro and yuan values, each paired with its own delta
 * field; any field may be null.
 */
package ru.velneza.feature.main.model

import kotlinx.serialization.Serializable

@Serializable
data class Currency(
    val moexIndex: Float?,
    val moexDelta: Float?,
    val dollar: Float?,
    val dollarDelta: Float?,
    val euro: Float?,
    val euroDelta: Float?,
    val yuan: Float?,
    val yuanDelta: Float?
)
