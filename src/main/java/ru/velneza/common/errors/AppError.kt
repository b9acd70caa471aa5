/*
 * Wraps a Code and optional description as a throwable; with no arguments it is INTERNAL_ERROR
 * with a null message.
 */
package ru.velneza.common.errors

data class AppError(
    val code: Code = Code.INTERNAL_ERROR,
    val description: String? = null,
) : Error(description)
