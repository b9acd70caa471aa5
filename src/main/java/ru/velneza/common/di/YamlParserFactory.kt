package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.resources.YamlParser
import ru.velneza.common.resources.YamlParserImpl

/**
 * Expects two String parameters in order: filename first, then vararg.
 */
val YamlParserFactory: Definition<YamlParser> = { holder ->
    val filename: String = holder.elementAt(0, String::class)
    val vararg: String = holder.elementAt(1, String::class)
    YamlParserImpl(filename, vararg)
}
