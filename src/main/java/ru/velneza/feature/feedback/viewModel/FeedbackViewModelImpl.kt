/*
 * Drives a feedback form through one MutableStateFlow: each edit handler writes its field, then
 * recomputes from the updated state whether the send button is enabled. Sending disables the
 * button, checks the email against a pattern, flags field errors and stops if the check fails, and
 * otherwise passes the fields and selected media to the injected service and shows a success
 * dialog. The second block given to exceptionHandleable shows an error dialog, and the third one
 * turns the button back on. Closing a success dialog resets the whole form.
 */
package ru.velneza.feature.feedback.viewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.analytics.LogEvent
import ru.velneza.common.analytics.LogEventParam
import ru.velneza.common.config.ConfigService
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.viewModel.StatefulKmpViewModelImpl
import ru.velneza.feature.feedback.service.FeedbackService
import ru.velneza.feature.feedback.state.FeedbackDialog
import ru.velneza.feature.feedback.state.FeedbackState
import ru.velneza.feature.feedback.state.Media

class FeedbackViewModelImpl(
    override val navigator: Navigator,
    private val configService: ConfigService
) : StatefulKmpViewModelImpl<FeedbackState>(), KoinComponent, FeedbackViewModel {

    private val analytics by inject<AnalyticsService>()
    internal val service by inject<FeedbackService>()

    /**
     * The getter reads mutableState only when accessed, so declaring it before the backing field
     * is harmless.
     */
    override val state: StateFlow<FeedbackState>
        get() = mutableState
    private val mutableState: MutableStateFlow<FeedbackState> = MutableStateFlow(FeedbackState())


    override fun onViewShown() {
        super.onViewShown()
        analytics.sendEvent(
            LogEvent.OPEN_SCREEN, mapOf(
                LogEventParam.SCREEN_NAME to "Обратная связь",
                LogEventParam.SCREEN_CLASS to "MainActivity"
            )
        )
    }

    /**
     * Rebuilt on every read from config, five lines joined by newlines with no trailing newline.
     */
    override val deviceInfo: String get() =
        "Device id: ${configService.deviceId}\n" +
                "Device type: ${configService.deviceType}\n" +
                "Platform: ${configService.platform}\n" +
                "OS version: ${configService.OSVersion}\n" +
                "Version name: ${configService.versionName}"

    override fun onSendClick() {
        scope.launch {
            exceptionHandleable({
                // The button goes off before validation, so it stays off while this send is
                // running.
                mutableState.update {
                    it.copy(
                        isEnabledButton = false
                    )
                }
                // A snapshot taken after disabling, so edits made during the send do not change
                // what is sent.
                val state = mutableState.value
                // The send goes ahead only when the email matches the pattern.
                val isEmailValid = Regex("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,}\$")
                    .containsMatchIn(state.email)
                // Only the email check blocks here; the name and description flags are refreshed
                // in the same update so all errors show together.
                if (!isEmailValid) {
                    mutableState.update {
                        it.copy(
                            nameError = state.name.isBlank(),
                            emailError = !isEmailValid,
                            descriptionError = state.description.isBlank()
                        )
                    }
                    return@exceptionHandleable
                }
                service.sendFeedback(
                    name = state.name,
                    email = state.email,
                    text = state.description,
                    media = state.selectedMedia
                )
                // Fields stay filled until the dialog is closed, which is where a success resets
                // the form.
                mutableState.update {
                    it.copy(
                        dialog = FeedbackDialog.SUCCESS
                    )
                }
            }, {
                // On failure the entered data is kept, so the user can retry without retyping.
                mutableState.update {
                    it.copy(
                        dialog = FeedbackDialog.ERROR
                    )
                }
            }, {
                mutableState.update {
                    it.copy(
                        isEnabledButton = true
                    )
                }
            })
        }
    }

    override fun onNameChange(str: String) {
        mutableState.update {
            it.copy(
                name = str,
                nameError = false
            )
        }
        // A separate update is needed because checkFields reads mutableState.value, which would
        // still hold the old name inside the first update.
        mutableState.update {
            it.copy(
                isEnabledButton = checkFields()
            )
        }
    }

    override fun onEmailChange(str: String) {
        mutableState.update {
            it.copy(
                email = str,
                emailError = false
            )
        }
        mutableState.update {
            it.copy(
                isEnabledButton = checkFields()
            )
        }
    }

    override fun onDescriptionChange(str: String) {
        mutableState.update {
            // A 1001-character text sets the error, and checkFields then disables the button too.
            it.copy(
                description = str,
                descriptionError = str.length > 1000
            )
        }
        mutableState.update {
            it.copy(
                isEnabledButton = checkFields()
            )
        }
    }

    /**
     * Replaces only the pickable list; the current selection is left as is.
     */
    override fun onBottomSheetIsVisible(items: List<Media>) {
        mutableState.update {
            it.copy(
                media = items
            )
        }
    }

    override fun onMediaClick(media: Media) {
        mutableState.update {
            val selectedList = it.selectedMedia.toMutableList()
            // Tapping a selected item removes it, while a sixth new item is silently ignored
            // because of the cap of five.
            if (it.selectedMedia.contains(media)) {
                selectedList.remove(media)
            } else if (selectedList.size < 5) {
                selectedList.add(media)
            }
            it.copy(
                selectedMedia = selectedList
            )
        }
        // Rerun because the selection affects the size check in checkFields.
        mutableState.update {
            it.copy(
                isEnabledButton = checkFields()
            )
        }
    }

    override fun onCloseDialog() {
        // A success clears everything back to a new FeedbackState, while any other dialog is just
        // dismissed.
        if (mutableState.value.dialog == FeedbackDialog.SUCCESS)
            mutableState.update {
                FeedbackState()
            }
        else mutableState.update {
            it.copy(
                dialog = null
            )
        }
    }

    override fun onReadNewsClick() {
        navigator.navigateBack()
        navigator.navigateToMain()
    }

    /**
     * Every condition must hold, the description must be 1 to 1000 characters, and each selected
     * item's size must be at most 5 * 1024 * 1024 = 5,242,880; an item of size 5,242,881 disables
     * sending, and an empty selection passes because all on an empty list is true.
     */
    private fun checkFields() =
        mutableState.value.run {
            name.isNotBlank() &&
                    email.isNotBlank() &&
                    (description.isNotBlank() && description.length in 1..1000) &&
                    selectedMedia.map { it.size <= 5 * 1024 * 1024 }.all { it }
        }
}
