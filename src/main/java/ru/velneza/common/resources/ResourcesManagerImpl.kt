package ru.velneza.common.resources

import android.content.Context
import com.dorsatix.velneria.R
import java.io.InputStreamReader
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Getters do not cache. Every access reopens and rereads the raw resource; values and themes are
 * the YAML that ValuesData.kt and ThemeData.kt carry.
 */
class ResourcesManagerImpl : ResourcesManager, KoinComponent {

    private val context: Context by inject()

    override val valuesFileContent: String
        get() = valueResource
    override val themesFileContent: String
        get() = themeResource
    override val cssFileContent: String
        get() = getFileContent(R.raw.css)
    override val documentHTMLFileContent: String
        get() = getFileContent(R.raw.document)
    override val tagStyleFileContent: String
        get() = getFileContent(R.raw.tag_style)
    override val tagFileContent: String
        get() = getFileContent(R.raw.tag)
    override val dTagFileContent: String
        get() = getFileContent(R.raw.disabled_tag)

    /**
     * use closes the reader even if reading fails. An unknown id makes openRawResource throw
     * Resources.NotFoundException.
     */
    override fun getFileContent(resId: Int) =
        InputStreamReader(context.resources.openRawResource(resId))
            .use { it.readText() }
}
