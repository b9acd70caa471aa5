/*
 * Builds the feedback form screen, where the user types feedback and attaches images and videos
 * chosen from a modal bottom sheet. State comes from a Koin-provided wrapper around
 * FeedbackViewModel, and every user action is forwarded to that view model. The attach action
 * clears focus and calls requestPermission, which either opens the sheet at once or starts a chain
 * of permission launchers that opens it later. A dialog is driven by the state's dialog field.
 * Selected media are listed under the text fields. The view model is told when the screen enters
 * and leaves composition.
 */
package ru.velneza.android.feature.feedback

import android.content.Context
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.core.content.PermissionChecker
import kotlinx.coroutines.launch
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.feedback.component.FeedbackMediaFiles
import ru.velneza.android.feature.feedback.component.ImageItem
import ru.velneza.android.feature.feedback.layouts.FeedbackDialog
import ru.velneza.android.feature.feedback.layouts.FeedbackTopbarLayout
import ru.velneza.android.feature.feedback.layouts.TextFieldsLayout
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.feedback.state.FeedbackDialog as FeedbackDialogType
import ru.velneza.feature.feedback.state.FeedbackState
import ru.velneza.feature.feedback.viewModel.FeedbackViewModel

/**
 * Both dependencies default to Koin lookups: the resources service through get(), and the wrapper
 * through koinViewModel with the "FeedbackViewModel" qualifier. vmState is read on each
 * recomposition, so state changes redraw the dialog, fields and media list.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FeedbackScreen (
    service: ResourcesService = get(),
    wrapper: StatefulViewModelWrapper<FeedbackViewModel, FeedbackState> = koinViewModel(
        qualifier = named("FeedbackViewModel")
    )
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val vmState = wrapper.state

    val focusManager = LocalFocusManager.current
    // The sheet starts hidden and is shared by the permission callbacks, the back handler and the
    // sheet content. It is opened only through show() calls launched in scope, because show()
    // suspends while it animates.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden
    )
    // Asked for only after image access is granted, so the sheet opens once this request returns.
    val videoLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
            scope.launch {
                // The grant result is ignored, so the sheet opens even if video access is denied;
                // image access is already held by this point.
                sheetState.show()
            }
        }
    // A denied image or storage request only leaves the sheet hidden, with no message shown.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { permissionGranted ->
            if (permissionGranted) {
                // From API 33 a granted image request still needs video access, so video is
                // requested next unless it is already held. Below API 33 the granted permission is
                // storage, which covers both, so the sheet opens straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PermissionChecker.checkSelfPermission(
                        context,
                        android.Manifest.permission.READ_MEDIA_VIDEO
                    ) != android.content.pm.PackageManager.PERMISSION_GRANTED
                ) {
                    videoLauncher.launch(android.Manifest.permission.READ_MEDIA_VIDEO)
                } else {
                    scope.launch {
                        sheetState.show()
                    }
                }
            }
        }

    // Keyed on wrapper, so onViewShown runs when the screen enters composition or the wrapper
    // changes. onViewHidden runs before the next key takes effect and when the screen leaves
    // composition.
    DisposableEffect(wrapper){
        wrapper.viewModel.onViewShown()
        onDispose{
            wrapper.viewModel.onViewHidden()
        }

    }

    // The dialog stays in the tree and only its visibility follows the state. The type falls back
    // to ERROR when no dialog is set, and at that point isVisible is false.
    val showDialog = vmState.value.dialog != null

    FeedbackDialog(
        isVisible = showDialog,
        type = vmState.value.dialog ?: FeedbackDialogType.ERROR,
        onDismissRequest = { wrapper.viewModel.onCloseDialog() },
        onReadNewsClick = { wrapper.viewModel.onReadNewsClick() }
    )

    // Colors and dimensions are looked up by string key in ResourcesService. The single radius
    // rounds only the sheet's top corners.
    val bottomSheetBackgroundColor = service.getColor("feedback_screen.dialog.bottom_sheet")
    val bottomSheetRadius = service.getDimen("feedback_screen.bottom_sheet.modifier.radius")
    val sheetShape = RoundedCornerShape(
        topStart = bottomSheetRadius,
        topEnd = bottomSheetRadius
    )

    ModalBottomSheetLayout(
        sheetContent = {
            BackHandler(enabled = sheetState.isVisible) {
                // Enabled only while the sheet is visible, so back hides the sheet first. When the
                // sheet is hidden, back falls through to the default handling.
                scope.launch {
                    sheetState.hide()
                }
            }
            FeedbackMediaFiles(
                res = service,
                isSheetVisible = sheetState.isVisible,
                state = vmState,
                wrapper.viewModel
            )
        },
        sheetState = sheetState,
        sheetShape = sheetShape,
        sheetBackgroundColor = bottomSheetBackgroundColor
    ) {
        Column (
            modifier = Modifier
                .fillMaxSize()
                .background(
                    service.getColor("feedback_screen")
                )
                .pointerInput(Unit) {
                    // Tapping any area of the screen that is not otherwise handled clears focus
                    // from the text fields.
                    detectTapGestures(onTap = {
                        focusManager.clearFocus()
                    })
                },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            FeedbackTopbarLayout(
                state = vmState,
                viewModel = wrapper.viewModel
            )

            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start
            ) {
                TextFieldsLayout(
                    res = service,
                    state = vmState,
                    viewModel = wrapper.viewModel
                ){
                    // This trailing lambda is the attach action. Focus is cleared before the
                    // permission check. The lambda passed to requestPermission opens the sheet
                    // only when access is already held; otherwise the launcher callbacks open it.
                    focusManager.clearFocus()
                    requestPermission(
                        launcher,
                        context){
                        scope.launch {
                            sheetState.show()
                        }
                    }
                }

                // The divider appears only when at least one media item is selected, separating
                // the fields from the list below.
                if (vmState.value.selectedMedia.isNotEmpty())
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                vertical = service.getDimen("feedback_screen.divider.modifier.padding_vertical")
                            )
                    )

                // Each selected item is composed directly inside the scrolling column rather than
                // in a lazy list. Its click forwards that item to onMediaClick.
                vmState.value.selectedMedia.forEach { image ->
                    ImageItem(
                        service = service,
                        media = image
                    ) {
                        wrapper.viewModel.onMediaClick(image)
                    }
                }
            }
        }
    }
}

/**
 * Calls onPermissionGranted synchronously when the needed access is already held, and otherwise
 * starts launcher. For example, on API 34 with images granted but video not, it launches the image
 * request, and the granted result then leads the launcher callback on to the video request.
 */
private fun requestPermission(
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    onPermissionGranted: () -> Unit
) {

    // Below API 33 a single READ_EXTERNAL_STORAGE grant covers both images and video.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        if (PermissionChecker.checkSelfPermission(
                context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            onPermissionGranted()
        } else {
            launcher.launch(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    } else if (PermissionChecker.checkSelfPermission(
            context,
            android.Manifest.permission.READ_MEDIA_IMAGES
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
        PermissionChecker.checkSelfPermission(
            context,
            android.Manifest.permission.READ_MEDIA_VIDEO
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
    ) {
        onPermissionGranted()
    } else {
        // From API 33 both media permissions must already be granted before the sheet opens
        // directly; otherwise images are requested here, and once granted the launcher callback
        // requests video before the sheet opens.
        launcher.launch(android.Manifest.permission.READ_MEDIA_IMAGES)
    }
}
