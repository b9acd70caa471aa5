/*
 * Koin application declaration with an empty body, so it configures nothing when applied.
 */
package ru.velneza.common.di

import org.koin.dsl.KoinAppDeclaration

val InitKoinEmptyConfig: KoinAppDeclaration = {}
