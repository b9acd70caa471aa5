/*
 * Koin definition supplying DocumentsRepository as a fresh DocumentsRepositoryImpl on each call,
 * taking no parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.document.network.DocumentsRepository
import ru.velneza.feature.document.network.DocumentsRepositoryImpl

val DocumentsRepositoryDefinition: Definition<DocumentsRepository> = {
    DocumentsRepositoryImpl()
}
