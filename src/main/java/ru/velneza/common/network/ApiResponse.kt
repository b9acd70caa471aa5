/*
 * Wraps a single Technik value; kotlinx.serialization uses the property name as the key.
 */
package ru.velneza.common.network

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse(
    val Technik: Technik
)
