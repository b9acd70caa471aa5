/*
 * Declares the suspending contract for fetching one page of a newspaper listing as
 * NewspaperListResponse.
 */
package ru.velneza.feature.newspaper.network

import ru.velneza.feature.newspaper.model.response.NewspaperListResponse

interface NewspaperRepository {

    suspend fun getNewspapers(
        id: Int,
        lastId: Int? = null,
        needParentCall: Boolean
    ): NewspaperListResponse

}
