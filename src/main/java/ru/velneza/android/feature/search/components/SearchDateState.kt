/*
 * Bundles a start date and an end date, both Long values, with a string path.
 */
package ru.velneza.android.feature.search.components

data class SearchDateState(
    val startDate: Long,
    val endDate: Long,
    val strPath: String
)
