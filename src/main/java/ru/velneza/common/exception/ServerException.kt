/*
 * Carries a numeric server error code and a message; the message also becomes the Exception's own
 * message.
 */
package ru.velneza.common.exception

data class ServerException(
    val errorCode: Int,
    val errorMessage: String
): Exception(errorMessage)
