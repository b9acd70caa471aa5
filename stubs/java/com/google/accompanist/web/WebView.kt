// Stand-in for com.google.accompanist:accompanist-web, which no registry here serves: the members
// the app's document page calls. An android.webkit.WebView inside AndroidView, loading the state's
// HTML with its base URL whenever the content changes. Back presses always stay with the app (the
// app passes captureBackPresses = false).
package com.google.accompanist.web

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

sealed class WebContent {
    data class Data(
        val data: String,
        val baseUrl: String? = null,
        val encoding: String = "utf-8",
        val mimeType: String? = null,
        val historyUrl: String? = null
    ) : WebContent()
}

class WebViewState(webContent: WebContent) {
    var content: WebContent by mutableStateOf(webContent)
}

open class AccompanistWebViewClient : WebViewClient()

@Composable
fun WebView(
    state: WebViewState,
    modifier: Modifier = Modifier,
    captureBackPresses: Boolean = true,
    onCreated: (WebView) -> Unit = {},
    client: AccompanistWebViewClient = remember { AccompanistWebViewClient() }
) {
    var loaded by remember { mutableStateOf<WebContent?>(null) }
    AndroidView(
        modifier = modifier,
        factory = { context -> WebView(context).also { onCreated(it); it.webViewClient = client } },
        update = { view ->
            val content = state.content
            if (content != loaded && content is WebContent.Data) {
                loaded = content
                view.loadDataWithBaseURL(content.baseUrl, content.data, content.mimeType, content.encoding, content.historyUrl)
            }
        }
    )
}
