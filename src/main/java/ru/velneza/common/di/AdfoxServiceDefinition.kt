/*
 * Koin definition that builds a new AdfoxServiceImpl whenever Koin runs it for AdfoxService.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.ad.AdfoxService
import ru.velneza.common.ad.AdfoxServiceImpl

val AdfoxServiceDefinition: Definition<AdfoxService> = {
    AdfoxServiceImpl()
}
