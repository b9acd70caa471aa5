/*
 * Koin definition that builds a new DBDataSourceImpl each time it supplies DBDataSource.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.storage.DBDataSource
import ru.velneza.common.storage.DBDataSourceImpl

val DBDataSourceDefinition: Definition<DBDataSource> = {
    DBDataSourceImpl()
}
