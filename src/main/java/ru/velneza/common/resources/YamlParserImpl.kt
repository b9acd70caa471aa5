/*
 * Parses a values document and a themes document into YAML maps once, at construction, and answers
 * typed lookups against them. Strings and ints come from the values map, and colors come from the
 * themes map. Every getter goes through one resolver that picks a top-level variant, walks a
 * dot-separated path, and retries in that variant's parent until it finds a value or the chain
 * ends.
 */
package ru.velneza.common.resources

import net.mamoe.yamlkt.Yaml
import net.mamoe.yamlkt.YamlMap
import org.koin.core.component.KoinComponent

internal class YamlParserImpl(
    private val valuesString: String,
    private val themesString: String
) : KoinComponent, YamlParser {

    private val valuesMap: YamlMap?

    private val themesMap: YamlMap?

    init {
        // An unparsable document leaves its map null rather than making the constructor throw, so
        // every lookup against that map returns null.
        valuesMap = try {
            Yaml.decodeYamlMapFromString(valuesString)
        } catch (e: Throwable) {
            null
        }
        themesMap = try {
            Yaml.decodeYamlMapFromString(themesString)
        } catch (e: Throwable) {
            null
        }
    }

    override fun getString(variant: String, path: String): String? {
        return getValue(valuesMap, variant, path)
    }

    override fun getInt(variant: String, path: String): Int? {
        return getValue(valuesMap, variant, path)?.toInt()
    }

    override fun getColorLong(variant: String, path: String): Long? {
        // The stored string is read as hexadecimal, so "FF0000" yields 16711680.
        return getValue(themesMap, variant, path)?.toLong(16)
    }

    override fun getColorString(variant: String, path: String): String? {
        return getValue(themesMap, variant, path)
    }

    // Looks the dotted path up in the variant, falling back to its "parent" variant when missing
    private fun getValue(map: YamlMap?, variant: String?, path: String): String? {
        val pathList = path.split(".")

        var currentVariant = variant
        variants@ while (currentVariant != null) {
            var currentMap = map?.get(currentVariant) as YamlMap? ?: return null
            val nextVariant = currentMap.getStringOrNull("parent")

            // Every segment but the last must be a nested map; if one is missing, the search moves
            // to the parent variant.
            for (pathItem in pathList.subList(0, pathList.size - 1)) {
                val childMap = currentMap[pathItem] as YamlMap?
                if (childMap == null) {
                    currentVariant = nextVariant
                    continue@variants
                }
                currentMap = childMap
            }

            val result = currentMap.getStringOrNull(pathList.last())
            if (result != null) return result

            currentVariant = nextVariant
        }

        return null
    }
}
