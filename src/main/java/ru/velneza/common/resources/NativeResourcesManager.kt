/*
 * Reads the text of a resource given its integer identifier.
 */
package ru.velneza.common.resources

interface NativeResourcesManager {
    fun getFileContent(resId: Int): String
}
