/*
 * Exception whose optional message defaults to null and is passed straight to Exception.
 */
package ru.velneza.common.exception

data class SocketException(private val _message: String? = null): Exception(_message)
