/*
 * Two kinds of content that CommonNews picks between from its URL.
 */
package ru.velneza.feature.document.model

enum class DocumentType { Document, Gallery }
