/*
 * Holds a top-level prefetch count constant in a class named PagingNodeDataSourceKt.
 */
@file:JvmName("PagingNodeDataSourceKt")

package ru.velneza.feature.nodes.service

const val NEWS_PREFETCH = 3
