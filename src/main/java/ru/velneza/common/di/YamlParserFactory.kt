package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.resources.YamlParser
import ru.velneza.common.resources.YamlParserImpl

/**
 * Expects two String parameters in order: valuesYaml first, then themesYaml.
 */
val YamlParserFactory: Definition<YamlParser> = { holder ->
    val valuesYaml: String = holder.elementAt(0, String::class)
    val themesYaml: String = holder.elementAt(1, String::class)
    YamlParserImpl(valuesYaml, themesYaml)
}
