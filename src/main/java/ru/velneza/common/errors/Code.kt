/*
 * Lists app error codes: ApiErrorType.toCode yields the first four, and the last three cover other
 * failures.
 */
package ru.velneza.common.errors

enum class Code {
    SECURITY_ERROR,
    INVALID_CAST_ERROR,
    DATA_ERROR,
    GENERAL_ERROR,
    SERVER_ERROR,
    TIMEOUT,
    INTERNAL_ERROR
}
