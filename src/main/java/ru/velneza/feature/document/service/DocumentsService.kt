/*
 * Declares suspending operations that load the main page, the common news list, and one document
 * chosen by id and DocumentType.
 */
package ru.velneza.feature.document.service

import ru.velneza.feature.document.model.CommonNews
import ru.velneza.feature.document.model.Document
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.main.model.MainPageResponse

interface DocumentsService {
    suspend fun getMain(): MainPageResponse
    suspend fun getCommonNews(): List<CommonNews>
    suspend fun getDocument(id: String, type: DocumentType): Document
}
