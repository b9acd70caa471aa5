/*
 * Prepares documents for display by wrapping fetched content in an HTML template. Main page and
 * news requests go straight to the repository. getDocument fills a CSS template with resource
 * colors and places that CSS, the document text and a padding into the HTML template. For extended
 * documents, it also adds stylesheets, scripts and SVG from settings. The fetched Document is
 * returned with its text replaced.
 */
package ru.velneza.feature.document.service

import com.soywiz.klock.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.resources.ResourcesManager
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.utils.moveFirstToLast
import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.Document
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.document.network.DocumentsRepository
import ru.velneza.feature.main.model.MainPageResponse
import ru.velneza.feature.settings.service.SettingsService

class DocumentsServiceImpl : DocumentsService, KoinComponent {
    private val documentsRepo: DocumentsRepository by inject()
    private val resourceManager: ResourcesManager by inject()
    private val res: ResourcesService by inject()
    private val settings: SettingsService by inject()

    override suspend fun getMain(): MainPageResponse = documentsRepo.getMain()

    override suspend fun getCommonNews(): List<CommonNews> = documentsRepo.getCommonNews()

    override suspend fun getDocument(id: String, type: DocumentType): Document {
        val css = resourceManager.cssFileContent
            .replace("%color", moveFirstToLast(res.getColorString("document_screen.column.full_text.text.color")))
            .replace("%background", moveFirstToLast(res.getColorString("document_screen.modifier.color")))

        // The when covers each DocumentType, and either branch yields the object whose text is
        // rewritten below.
        val doc = when (type) {
            DocumentType.Document -> documentsRepo.getDocument(id)
            DocumentType.Gallery -> documentsRepo.getGallery(id)
        }

        // days since epoch, appended as a query to the extra css/js urls
        val daysSinceEpoch = DateTime.nowUnixLong() / (1000 * 60 * 60 * 24)
        val viewPadding = res.getInt("document_screen.column.web_view.modifier.padding_horizontal")

        // The text is inserted before the later replacements, so any of the remaining placeholders
        // inside the document text are replaced too.
        val html = resourceManager.documentHTMLFileContent
            .replace("%css", css)
            .replace("%text", doc.text ?: "")
            .replace("%viewpadding", "${viewPadding}px")

        // Both null and false take this path. %extrasvg is replaced before %extras, because
        // %extras is its prefix and would otherwise leave a stray "svg".
        if (doc.containsExtendedHtml != true) {
            doc.text = html
                .replace("%extrasvg", "")
                .replace("%extras", "")
                .takeIf { doc.text.isNullOrBlank().not() }
            return doc
        }

        // Settings are loaded only for extended documents.
        val mainSettings = settings.getSettings()

        val extrasArr = StringBuilder()
        // The day count moves once per 86,400,000 ms. For example, a clock at 172,800,000 ms gives
        // "?2".
        mainSettings.extracss?.forEach { src ->
            extrasArr.append("<link href=\"${src}?${daysSinceEpoch}\" rel=\"stylesheet\"> ")
        }
        mainSettings.extrajs?.forEach { script ->
            extrasArr.append(" <script ${if (script.isDefer) "defer" else ""} src=\"${script.src}?${daysSinceEpoch}\"> </script> ")
        }
        doc.text = html
            .replace("%extrasvg", mainSettings.extrasvg ?: "")
            .replace("%extras", extrasArr.toString())
            .takeIf { doc.text.isNullOrBlank().not() }

        return doc
    }
}
