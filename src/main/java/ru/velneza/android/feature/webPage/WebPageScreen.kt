/*
 * Composable screen that shows a web page or document held by a Koin-resolved view model, reusing
 * one WebView for as long as the screen stays in composition. The view model is built from the
 * page type, document id and document type, and it exposes state (title, share flag, URL, loading
 * state) plus a flow of text to share. Link taps are intercepted. For document pages, links that
 * match the site document pattern go to the view model's onLinkClick, and every other link is
 * handed to an external app through ACTION_VIEW. The view model is told when the screen is shown
 * and hidden, and the WebView is destroyed on dispose.
 */
package ru.velneza.android.feature.webPage

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView

import kotlinx.coroutines.flow.collectLatest

import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

import ru.velneza.android.R
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.view.TextParams
import ru.velneza.android.feature.view.bars.LargeTopBar
import ru.velneza.android.feature.view.bars.TrailingIcons
import ru.velneza.android.feature.view.buttons.IconButtonParam
import ru.velneza.android.feature.view.layouts.EmptyLayout
import ru.velneza.android.feature.view.layouts.ErrorLayout
import ru.velneza.android.feature.view.layouts.LoadingLayout
import ru.velneza.common.config.ConfigService
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.webPage.state.WebPageState
import ru.velneza.feature.webPage.state.WebPageType
import ru.velneza.feature.webPage.viewModel.WebPageViewModel

/**
 * The resources and config services default to Koin lookups, and the view model is resolved by the
 * "WebPageViewModel" qualifier with the three page arguments as parameters.
 */
@Composable
fun WebPageScreen(
    type: WebPageType,
    docId: String? = null,
    docType: DocumentType? = null,
    resources: ResourcesService = get(),
    config: ConfigService = get(),
    viewModelWrapper: StatefulViewModelWrapper<WebPageViewModel, WebPageState> = koinViewModel(
        qualifier = named("WebPageViewModel"),
        parameters = {parametersOf(
            type,
            docId,
            docType)}
    )
) {
    val state = viewModelWrapper.state
    val context = LocalContext.current

    // Remembering the view keeps one WebView across recompositions, so the page it has loaded
    // survives state changes.
    val view = remember { WebView(context) }

    // The key never changes, so destroy runs once, when the screen leaves composition.
    DisposableEffect(view) {
        onDispose {
            view.destroy()
        }
    }

    // The client is created once and captures the type, wrapper and context from the first
    // composition.
    val webClient = remember {
        object: WebViewClient() {
            /**
             * Every path returns true, so the WebView never follows a tapped link itself and only
             * loadUrl in the update block changes its page.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request yields the string "null", which matches no pattern, so it takes
                // the external-app path.
                val url = request?.url.toString()
                if (type == WebPageType.DOCUMENT) {
                    // The pattern needs lowercase letters followed by digits after the domain, so
                    // "velneria.ru/doc/42" stays in the app but "velneria.ru/doc/" opens
                    // externally.
                    when {
                        // Links to other site documents are opened inside the app
                        url.contains(regex = Regex("velneria[.]ru/[a-z]+/\\d+")) -> {
                            viewModelWrapper.viewModel.onLinkClick(url)
                            return true
                        } else -> {
                            // If no installed app can open the URL, the exception is swallowed and
                            // the tap does nothing.
                            try {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, request?.url)
                                )
                            } catch (e: ActivityNotFoundException) {
                            }
                            return true
                        }
                    }
                }

                // Pages that are not documents send every link to an external app.
                try {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, request?.url)
                    )
                } catch (e: ActivityNotFoundException) {
                }
                return true
            }
        }
    }

    // If the wrapper instance changes, the old one's onViewHidden runs before the new one's
    // onViewShown.
    DisposableEffect(viewModelWrapper) {
        viewModelWrapper.viewModel.onViewShown()

        onDispose {
            viewModelWrapper.viewModel.onViewHidden()
        }
    }

    // The Unit key starts one collector that lives as long as the composition, and each emitted
    // item opens a share chooser.
    LaunchedEffect(key1 = Unit) {
        viewModelWrapper.viewModel.shareText.collectLatest { info ->
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, info.text)
                this.type = "text/plain"
            }

            // The chooser shows the system app picker with info.title as its heading.
            val shareIntent = Intent.createChooser(sendIntent, info.title)
            context.startActivity(shareIntent)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(resources.getColor("web_page_screen")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The two branches differ only in the trailing share icon, which appears only when the
        // state allows sharing.
        if (state.value.showShareButton) {
            LargeTopBar(
                title =
                    if (state.value.title?.isNotBlank() == true) {
                        TextParams(
                            text = state.value.title ?: "",
                            style = resources.getTextStyle("web_page_screen.top_bar.title")
                        )
                    } else {
                        null
                    },
                color = resources.getColor("web_page_screen.top_bar"),
                leadingButtonParams = IconButtonParam(
                    painter = painterResource(R.drawable.ic_back),
                    color = resources.getColor("web_page_screen.top_bar.icons"),
                    onClick = { viewModelWrapper.viewModel.onBackButtonClick() }
                ),
                trailingContent = {
                    TrailingIcons(
                        trailingIcons = *arrayOf(
                            IconButtonParam(
                                painter = painterResource(R.drawable.ic_share_node),
                                color = resources.getColor(
                                    "document_screen.top_bar.share_icon"
                                ),
                                onClick = { viewModelWrapper.viewModel.onShareClick() }
                            )
                        )
                    )
                }
            )
        } else {
            LargeTopBar(
                title =
                    if (state.value.title?.isNotBlank() == true) {
                        TextParams(
                            text = state.value.title ?: "",
                            style = resources.getTextStyle("web_page_screen.top_bar.title")
                        )
                    } else {
                        null
                    },
                color = resources.getColor("web_page_screen.top_bar"),
                leadingButtonParams = IconButtonParam(
                    painter = painterResource(R.drawable.ic_back),
                    color = resources.getColor("web_page_screen.top_bar.icons"),
                    onClick = { viewModelWrapper.viewModel.onBackButtonClick() }
                )
            )
        }

        // The WebView is attached only in Success, but the remembered instance is kept when it is
        // removed and is reused on return.
        when (state.value.loadingState) {
            LoadingState.Success -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The factory attaches the client the first time the view enters the tree. The
                    // update block runs again whenever the state it reads changes, and each run
                    // reapplies the settings and calls loadUrl with the current URL.
                    AndroidView(
                        modifier = Modifier,
                        factory = {
                            view.webViewClient = webClient
                            view.alpha = 0.99f
                            view.isScrollContainer = false
                            view
                        },
                        update = {
                            it.settings.javaScriptEnabled = true
                            it.settings.userAgentString = config.userAgent
                            it.loadUrl(state.value.url)
                        }
                    )
                }
            }
            LoadingState.Loading -> {
                LoadingLayout()
            }
            is LoadingState.Error -> {
                // Refresh is delegated to the view model, which is expected to move the state back
                // through loading.
                ErrorLayout(
                    onRefreshClick = { viewModelWrapper.viewModel.onRefreshClick() }
                )
            }
            LoadingState.Empty -> {
                EmptyLayout()
            }
            else -> {}
        }
    }
}
