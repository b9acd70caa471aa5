/*
 * Shows one document, picked by id and type, using state from a view-model wrapper, and passes the
 * user's back, share, refresh and gallery actions to its view model. The loading state chooses
 * what the column shows: a loader, the document layout, an empty or error layout, or a redirect to
 * another app. While the zoomed-gallery flag is set, the gallery is drawn over the column, the
 * caller's bottom bar is hidden and the system bars change colour. The view model is told when the
 * screen enters and leaves composition.
 */
package ru.velneza.android.feature.document

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.document.components.DocumentTopBar
import ru.velneza.android.feature.document.components.ZoomableGallery
import ru.velneza.android.feature.document.layouts.DocumentLayout
import ru.velneza.android.feature.view.layouts.EmptyLayout
import ru.velneza.android.feature.view.layouts.ErrorLayout
import ru.velneza.android.feature.view.layouts.LoadingLayout
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.document.state.DocumentState
import ru.velneza.feature.document.viewModel.DocumentViewModel

/**
 * Koin resolves the view model by its qualifier and the documentId and type parameters, so the
 * view model gets them without this screen passing them on. The caller owns showBottomBar, and
 * this screen writes to it.
 */
@Composable
fun DocumentScreen(
    documentId: String,
    type: DocumentType,
    showBottomBar: MutableState<Boolean>,
    viewModelWrapper: StatefulViewModelWrapper<DocumentViewModel, DocumentState> = koinViewModel(
        qualifier = named("DocumentViewModel"),
        parameters = { parametersOf(documentId, type) }
    ),
    res: ResourcesService = get()
) {
    val documentState = viewModelWrapper.state
    val context = LocalContext.current
    // Index of the photo the gallery opens at. It starts at 0, and DocumentLayout sets it through
    // onExpandGallery. remember keeps it across recompositions, but it is not saved across
    // configuration changes.
    val currentPhoto = remember { mutableStateOf(0) }
    val controller = rememberSystemUiController()

    // Keyed on the flag, so this runs only when the gallery opens or closes. For true, the bottom
    // bar is hidden and both system bars take the gallery colour. For false, the bottom bar comes
    // back and the status and navigation bars get the top-bar and nav_panel colours.
    LaunchedEffect(documentState.value.isZoomedGalleryShown) {
        showBottomBar.value = !documentState.value.isZoomedGalleryShown
        if (documentState.value.isZoomedGalleryShown) {
            controller.setStatusBarColor(
                res.getColor("zoomable_gallery")
            )
            controller.setNavigationBarColor(
                res.getColor("zoomable_gallery")
            )
        } else {
            controller.setStatusBarColor(
                res.getColor("document_screen.top_bar")
            )
            controller.setNavigationBarColor(
                res.getColor("nav_panel")
            )
        }
    }

    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves. Each emitted item becomes a plain-text ACTION_SEND intent wrapped in a
    // chooser titled with shareInfo.title.
    LaunchedEffect(key1 = Unit) {
        viewModelWrapper.viewModel.shareText
            .collectLatest { shareInfo ->
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareInfo.text)
                    this.type = "text/plain"
                }

                val shareIntent = Intent.createChooser(sendIntent, shareInfo.title)
                context.startActivity(shareIntent)
            }
    }

    // onViewShown runs on entry and again if the wrapper instance changes. onDispose pairs each
    // such call with onViewHidden.
    DisposableEffect(viewModelWrapper) {
        viewModelWrapper.viewModel.onViewShown()
        onDispose {
            viewModelWrapper.viewModel.onViewHidden()
        }
    }

    Box(contentAlignment = Alignment.TopStart, modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(res.getColor("document_screen")),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            DocumentTopBar(
                title = documentState.value.node?.name ?: "",
                onBackClick = {
                    viewModelWrapper.viewModel.onBackButtonClick()
                },
                onShareClick = {
                    viewModelWrapper.viewModel.onShareClick()
                }
            )

            when (documentState.value.loadingState) {
                LoadingState.Loading -> {
                    LoadingLayout()
                }
                LoadingState.Success -> {
                    // A null or blank redirectHref shows the document inline. Any other value
                    // sends the user away from this screen.
                    val redirectHref: String? = documentState.value.document?.document?.redirectHref
                    if (redirectHref.isNullOrBlank()) {
                        DocumentLayout(
                            viewModelWrapper = viewModelWrapper,
                            state = documentState,
                            onExpandGallery = { currentPhoto.value = it }
                        )
                    } else { // Redirect using intent
                        // Keyed on the href, so the redirect fires once per href and not on every
                        // recomposition. Back navigation is requested before the URI is handed to
                        // another app. If no app can open the URI, the exception is swallowed, so
                        // the user only goes back.
                        LaunchedEffect(redirectHref) {
                            viewModelWrapper.viewModel.onBackButtonClick()
                            val webIntent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(redirectHref)
                            )
                            try {
                                context.startActivity(webIntent)
                            } catch (e: ActivityNotFoundException) {
                            }
                        }
                    }
                }
                LoadingState.Empty -> {
                    EmptyLayout()
                }
                is LoadingState.Error -> {
                    // The retry action asks the view model to reload.
                    ErrorLayout {
                        viewModelWrapper.viewModel.onRefreshClick()
                    }
                }
            }
        }
        // Coming after the Column inside the Box, the gallery is stacked on top of the content.
        // The BackHandler is only composed while the gallery is shown, so a back press then closes
        // the gallery instead of reaching the screen's back handling.
        if (documentState.value.isZoomedGalleryShown) {
            BackHandler {
                viewModelWrapper.viewModel.onGalleryDismiss()
            }
            // onDismiss sets only the status bar colour directly. The navigation bar and bottom
            // bar are restored by the effect above, which reruns when the flag changes.
            ZoomableGallery(
                list = documentState.value.galleryItems,
                currentPage = currentPhoto.value,
                onDismiss = {
                    controller.setStatusBarColor(
                        res.getColor("document_screen.top_bar")
                    )
                    viewModelWrapper.viewModel.onGalleryDismiss()
                            },
                onImageShown = { viewModelWrapper.viewModel.onImageShown(it) }
            )
        }
    }
}
