/*
 * Defines one internal constant, 4, under a fixed JVM class name.
 */
@file:JvmName("PagingNewspaperDataSourceKt")

package ru.velneza.feature.newspaper.service

internal const val NEWSPAPER_PREFETCH = 4
