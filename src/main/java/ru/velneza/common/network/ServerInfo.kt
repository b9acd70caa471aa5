/*
 * Holds the server's version, last change id and an integer; property names serve as JSON keys.
 */
package ru.velneza.common.network

import kotlinx.serialization.Serializable

@Serializable
data class ServerInfo(
    val Version: String,
    val LastChangeId: String,
    val StatPage: Int
)
