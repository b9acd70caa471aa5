/*
 * Declares app and document visit counters, their reset, a rejection call and a Boolean state
 * flow.
 */
package ru.velneza.feature.mainNavigation.service

import kotlinx.coroutines.flow.Flow

interface ReviewService {
    fun addInDocumentCounter()
    fun addInAppCounter()
    fun resetCounters()
    fun isBottomSheetRejected()

    val state: Flow<Boolean>
}
