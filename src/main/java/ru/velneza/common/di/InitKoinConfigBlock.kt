/*
 * Empty Koin application declaration, so applying it adds no modules or settings.
 */
package ru.velneza.common.di

import org.koin.dsl.KoinAppDeclaration

val InitKoinConfigBlock: KoinAppDeclaration = {
}
