/*
 * Holds web page screen state; the defaults mean still loading, no title, share button hidden and
 * an empty url.
 */
package ru.velneza.feature.webPage.state

import ru.velneza.common.state.LoadingState

data class WebPageState(
    val loadingState: LoadingState = LoadingState.Loading,
    val title: String? = null,
    val showShareButton: Boolean = false,
    val url: String = ""
){
    companion object {
        fun getInstance() = WebPageState()
    }
}
