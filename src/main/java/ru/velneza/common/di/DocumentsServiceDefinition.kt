/*
 * Koin definition supplying DocumentsService as a new DocumentsServiceImpl on each call, ignoring
 * passed parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.document.service.DocumentsService
import ru.velneza.feature.document.service.DocumentsServiceImpl

val DocumentsServiceDefinition: Definition<DocumentsService> = {
    DocumentsServiceImpl()
}
