/*
 * Enumerates server error kinds and maps each to its matching Code; the exhaustive when will not
 * compile until a new constant is mapped.
 */
package ru.velneza.common.errors

enum class ApiErrorType {
    Security,
    InvalidCast,
    Data,
    General;

    fun toCode(): Code {
        return when (this) {
            Security -> Code.SECURITY_ERROR
            InvalidCast -> Code.INVALID_CAST_ERROR
            Data -> Code.DATA_ERROR
            General -> Code.GENERAL_ERROR
        }
    }
}
