package ru.velneza.feature.document.model

import com.soywiz.klock.DateTimeTz
import kotlinx.serialization.Serializable
import ru.velneza.common.pagination.Identifier
import ru.velneza.common.utils.DateTimeSerializer
import ru.velneza.common.utils.ImageSetListSerializer
import ru.velneza.feature.nodes.model.Node

/**
 * Any string containing "gallery" anywhere, such as "/gallery/12", becomes Gallery. Null and every
 * other string fall back to Document.
 */
fun String?.toDocumentType(): DocumentType =
    if (this?.contains("gallery") == true) DocumentType.Gallery else DocumentType.Document

fun DocumentType.toUrl(): String =
    when (this) {
        DocumentType.Gallery -> "gallery"
        DocumentType.Document -> "doc"
    }

@Serializable
data class ShortDocument(
    override val id: Int,
    @Serializable(DateTimeSerializer::class) val dateBegin: DateTimeTz? = null,
    val tag: Node? = null,
    val imgSrc: String? = null,
    @Serializable(ImageSetListSerializer::class) val srcSet: List<ImageSet>? = null,
    val title: String? = null,
    val subTitle: String? = null,
    val highlight: String? = null,
    val description: String? = null,
    val crumbName: String? = null,
    val sharingLink: String? = null,
    val webviewUrl: String? = null,
    val url: String? = null,
    val readTime: Int? = null,
    val typeString: String? = null,
    val inversion: Boolean? = null,
    val tags: MutableList<Node> = ArrayList(),
    val hitsCount: Int? = null
) : Identifier {
    // Derived from the url unless the payload provides it explicitly
    val documentType: DocumentType = url.toDocumentType()
}
