/*
 * Opens a tapped link: an href that URLUtil accepts as a full URL goes to an external app through
 * an ACTION_VIEW intent. Any other href is joined to the site root and handed to the document view
 * model's onLinkClick. As a (String) -> Unit, the handler can be passed straight in as a link
 * callback.
 */
package ru.velneza.android.feature.document.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil

import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.feature.document.state.DocumentState
import ru.velneza.feature.document.viewModel.DocumentViewModel

internal class DocumentLinkClickHandler(
    private val context: Context,
    private val viewModelWrapper: StatefulViewModelWrapper<DocumentViewModel, DocumentState>
) : (String) -> Unit {
    override fun invoke(href: String) {
        // An href like "/news/1" is not a valid URL, so it becomes the root followed by "news/1".
        if (URLUtil.isValidUrl(href)) {
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(href)
                    )
                )
            } catch (e: RuntimeException) {
                // No app can open this link, or the platform refuses its scheme
            }
        } else {
            // Relative links are resolved against the site root
            viewModelWrapper.viewModel.onLinkClick("https://www.news-portal.example/${href.removePrefix("/")}")
        }
    }
}
