/*
 * Exposes the text of the bundled YAML, CSS, HTML and tag resources, plus raw reads by identifier.
 */
package ru.velneza.common.resources

interface ResourcesManager : NativeResourcesManager {
    val valuesFileContent: String
    val themesFileContent: String
    val cssFileContent: String
    val documentHTMLFileContent: String
    val tagStyleFileContent: String
    val tagFileContent: String
    val dTagFileContent: String
}
