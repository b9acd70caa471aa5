/*
 * Models a serializable server error whose "Message" field becomes the Throwable message, so it
 * can be thrown as is.
 */
package ru.velneza.common.errors

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val ID: Int,
    @SerialName("Message")
    override val message: String,
    val Type: ApiErrorType,
) : Error(message)
