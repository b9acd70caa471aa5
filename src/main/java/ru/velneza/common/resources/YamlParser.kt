/*
 * Looks up typed values by variant and dotted path; callers replace null results with defaults.
 */
package ru.velneza.common.resources

interface YamlParser {

    fun getString(variant: String, path: String): String?

    fun getInt(variant: String, path: String): Int?

    fun getColorLong(variant: String, path: String): Long?

    fun getColorString(variant: String, path: String): String?
}
