/*
 * Serializable data class holding a ServerInfo value and a list of ApiError values.
 */
package ru.velneza.common.network

import kotlinx.serialization.Serializable
import ru.velneza.common.errors.ApiError

@Serializable
data class Technik(
    val ServerInfo: ServerInfo,
    val Errors: List<ApiError>,
)
