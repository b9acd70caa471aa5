/*
 * Adds path-based string, color-string and integer lookups and an initialization hook.
 */
package ru.velneza.common.resources

interface ResourcesService : NativeResourcesService {

    fun getString(path: String): String

    fun getColorString(path: String): String

    fun getInt(path: String): Int

    fun init()
}
