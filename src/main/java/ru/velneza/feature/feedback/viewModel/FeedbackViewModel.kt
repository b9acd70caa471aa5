/*
 * Declares the contract for a feedback screen's view model: a FeedbackState flow, a device info
 * string, and callbacks for text input, media, sending, news and dialogs.
 */
package ru.velneza.feature.feedback.viewModel

import kotlinx.coroutines.flow.StateFlow
import ru.velneza.common.viewModel.StatefulKmpViewModel
import ru.velneza.common.viewModel.SubScreenViewModel
import ru.velneza.feature.feedback.state.FeedbackState
import ru.velneza.feature.feedback.state.Media

interface FeedbackViewModel : StatefulKmpViewModel<FeedbackState>, SubScreenViewModel {
    val deviceInfo: String
    /**
     * Redeclared as a StateFlow, so collectors always have a current FeedbackState value to read.
     */
    override val state: StateFlow<FeedbackState>
    fun onDescriptionChange(description: String)
    fun onNameChange(name: String)
    fun onEmailChange(email: String)
    fun onSendClick()
    fun onMediaClick(media: Media)
    fun onReadNewsClick()
    fun onBottomSheetIsVisible(items: List<Media>)
    fun onCloseDialog()
}
