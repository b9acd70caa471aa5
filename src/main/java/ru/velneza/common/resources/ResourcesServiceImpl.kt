/*
 * Shared base that resolves paths against the YAML loaded from ResourcesManager. Text and numbers
 * are read from the configured variant, and colors from the theme held in PrefService.
 */
package ru.velneza.common.resources

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import ru.velneza.common.config.ConfigService
import ru.velneza.common.storage.PrefService

abstract class ResourcesServiceImpl : ResourcesService, KoinComponent {

    protected val configService: ConfigService by inject()
    protected val pref: PrefService by inject()
    protected val resManager: ResourcesManager by inject()
    /**
     * The values and themes YAML are read only when this property is first used, and are passed as
     * Koin parameters.
     */
    protected val yamlParser: YamlParser by inject {
        parametersOf(resManager.valuesFileContent, resManager.themesFileContent)
    }

    protected val variant: String
        get() = configService.defaultResourceVariant

    protected val theme: String
        get() = pref.theme

    override fun init() {}

    /**
     * Tries the system language, then the default language, then returns "variant.path" so a
     * missing string shows up visibly.
     */
    override fun getString(path: String) =
        (yamlParser.getString(variant, "$path.text.language.${configService.systemLanguage}")
            ?: yamlParser.getString(variant, "$path.text.language.${configService.defaultLanguage}")
            ?: "$variant.$path")

    override fun getColorString(path: String) =
        yamlParser.getColorString(theme, "$path") ?: "${theme}.$path"

    override fun getInt(path: String) = yamlParser.getInt(variant, "$path") ?: 0
}
