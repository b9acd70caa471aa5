package ru.velneza.feature.document.model

/**
 * Null or any string not containing "gallery" maps to Document.
 */
fun String?.toDocumentType(): DocumentType =
    if (this?.contains("gallery") == true) DocumentType.Gallery else DocumentType.Document

fun DocumentType.toUrl(): String =
    when (this) {
        DocumentType.Gallery -> "gallery"
        DocumentType.Document -> "doc"
    }
