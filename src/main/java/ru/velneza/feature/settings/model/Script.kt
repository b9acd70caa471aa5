/*
 * Holds a serializable pair: a script source string and a defer flag.
 */
package ru.velneza.feature.settings.model

import kotlinx.serialization.Serializable

@Serializable
data class Script(
    val src: String,
    val isDefer: Boolean
)
