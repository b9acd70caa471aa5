/*
 * Declares a top-level constant that Java sees as a static field of PagingSearchDataSourceKt.
 */
@file:JvmName("PagingSearchDataSourceKt")

package ru.velneza.feature.search.service

const val SEARCH_PREFETCH: Int = 3
