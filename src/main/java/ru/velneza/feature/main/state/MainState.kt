/*
 * Holds the main screen's state: its loading state, selected tab, main refresh flag, optional main
 * page response and paged feed documents.
 */
package ru.velneza.feature.main.state

import ru.velneza.common.pagination.PagingData
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.document.model.model.ShortDocumentModel
import ru.velneza.feature.main.model.MainPageResponseModel

data class MainState(
    val mainLoadingState: LoadingState = LoadingState.Loading,
    var tabState: MainTabItem = MainTabItem.Main,
    val isMainRefreshing: Boolean = false,
    val mainPageData: MainPageResponseModel? = null,
    val feedPageData: PagingData<ShortDocumentModel> = PagingData()
) {
    companion object {
        /**
         * Every read returns a new MainState with all defaults: Loading, Main tab, not refreshing,
         * no main page data and an empty feed.
         */
        val instance: MainState
            get() = MainState()
    }
}
