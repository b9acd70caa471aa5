/*
 * Builds the scrollable document screen from one `DocumentState`. It stacks, in a fixed order, the
 * main document, any subscription categories, a banner ad, an optional "right now" document with a
 * native ad, a common-news block, and the lazily loaded documents with native ads between them.
 * Every section reads `state.value`, so a new state recomposes the whole column. User actions go
 * to `viewModelWrapper.viewModel`, and sizes, strings and text styles come from `ResourcesService`
 * by string key.
 */
package ru.velneza.android.feature.document.layouts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.koin.androidx.compose.get
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.document.components.Document
import ru.velneza.android.feature.document.components.LazyDocument
import ru.velneza.android.feature.main.components.BrightSpot
import ru.velneza.android.feature.view.AdView
import ru.velneza.android.feature.view.NativeAdView
import ru.velneza.android.feature.view.SubscriptionCategoryItem
import ru.velneza.common.config.ConfigService
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.model.ShortDocumentModel
import ru.velneza.feature.document.state.DocumentState
import ru.velneza.feature.document.viewModel.DocumentViewModel

/**
 * `service` and `configService` default to Koin `get()`, so callers pass them only to override.
 * `onExpandGallery` is handed unchanged to both `Document` calls, so either document can open the
 * gallery with an `Int`.
 */
@Composable
fun DocumentLayout(
    viewModelWrapper: StatefulViewModelWrapper<DocumentViewModel, DocumentState>,
    state: MutableState<DocumentState>,
    service: ResourcesService = get(),
    configService: ConfigService = get(),
    onExpandGallery: (Int) -> Unit
) {
    // A plain `Column` with `verticalScroll` scrolls everything as one block and composes all
    // children at once, lazy documents included. The remembered state keeps the scroll offset
    // across recompositions.
    val scrollState = rememberScrollState()
    Column(
         modifier = Modifier
            .verticalScroll(scrollState)
    ) {
        // The main document takes a bare `Modifier`, so it gets no extra padding, unlike the
        // "right now" document below.
        Document(
            Modifier,
            viewModelWrapper,
            state.value.document,
            configService = configService,
            onExpandGallery = onExpandGallery
        )
        // `isNullOrEmpty` rejects both null and an empty list. That makes the `!!` on the next
        // read hold and skips the wrapper `Column` when there is nothing to show.
        if (!state.value.subscriptions.isNullOrEmpty()) {
            Column {
                state.value.subscriptions!!.forEach {
                    // One item per category, all sharing the same resource key prefix. The switch
                    // callback passes `isChecked`, `id` and `type` unchanged to
                    // `onSubscribeClick`, and node taps go to `onNodeClick`. `enabled` is fixed at
                    // true.
                    SubscriptionCategoryItem(
                        path = "document_screen.column.subscription_category",
                        category = it,
                        onSwitchClick = { isChecked, id, type ->
                            viewModelWrapper.viewModel.onSubscribeClick(
                                isChecked, id, type
                            )
                        },
                        onNodeClick = { node ->
                            viewModelWrapper.viewModel.onNodeClick(
                                node
                            )
                        },
                        enabled = true
                    )
                }
            }
        }
        // The banner ad is shown whatever the state holds. Its `puids` fall back to an empty list
        // when either the outer or the inner `document` is null. The two `padding` calls add their
        // horizontal and vertical insets separately.
        AdView(
            Modifier
                .padding(
                    horizontal = service.getDimen("document_screen.column.ad.modifier.padding_horizontal")
                )
                .padding(
                    vertical = service.getDimen("document_screen.column.ad.modifier.padding_vertical")
                )
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally),
            puids = state.value.document?.document?.puids ?: emptyList()
        )
        // The divider, title, second document and native ad appear only together, and only when
        // `rightNowDoc` is non-null.
        if (state.value.rightNowDoc != null) {
            Divider(
                modifier = Modifier
                    .padding(
                        horizontal = service.getDimen("document_screen.column.right_now_doc.divider.modifier.padding_horizontal")
                    )
                    .padding(
                        top = service.getDimen("document_screen.column.right_now_doc.divider.modifier.padding_top")
                    )
            )
            Text(
                text = service.getString("document_screen.column.right_now_doc.right_now_title"),
                modifier = Modifier
                    .padding(
                        horizontal = service.getDimen("document_screen.column.right_now_doc.right_now_title.modifier.padding_horizontal")
                    )
                    .padding(
                        top = service.getDimen("document_screen.column.right_now_doc.right_now_title.modifier.padding_top")
                    ),
                style = service.getTextStyle("document_screen.column.right_now_doc.right_now_title")
            )
            // Uses the same view model wrapper and gallery callback as the main document, plus a
            // top inset taken from resources.
            Document(
                Modifier
                    .padding(
                        top = service.getDimen("document_screen.column.right_now_doc.modifier.padding_top"),
                    ),
                viewModelWrapper,
                state.value.rightNowDoc,
                configService = configService,
                onExpandGallery = onExpandGallery
            )
            // Takes its `puids` from the main document, not from `rightNowDoc`, so both documents'
            // ads share one targeting list.
            NativeAdView(
                Modifier
                    .padding(
                        vertical = service.getDimen("document_screen.column.ad.modifier.padding_vertical"),
                        horizontal = service.getDimen("document_screen.column.ad.modifier.padding_horizontal")
                    ),
                puids = state.value.document?.document?.puids ?: emptyList()
            )
        }
        // The divider, title and news strip appear only for a non-null, non-empty `commonNews`.
        if (!state.value.commonNews.isNullOrEmpty()) {
            Divider(
                modifier = Modifier
                    .padding(
                        horizontal = service.getDimen("document_screen.column.brightspot.divider.modifier.padding_horizontal")
                    )
            )
            Text(
                text = service.getString("document_screen.column.brightspot.title"),
                modifier = Modifier
                    .padding(
                        horizontal = service.getDimen("document_screen.column.brightspot.title.modifier.padding_horizontal")
                    )
                    .padding(
                        top = service.getDimen("document_screen.column.brightspot.title.modifier.padding_top")
                    ),
                style = service.getTextStyle("document_screen.column.brightspot.title")
            )
            // `let` reads `commonNews` again to get a non-null value. A property read through
            // `state.value` cannot be smart-cast from the earlier check.
            state.value.commonNews?.let { news ->
                BrightSpot(documents = news, onItemClick = { doc ->
                    viewModelWrapper.viewModel.onCommonNewsClick(doc)
                })
            }
        }
        // A null at any level of `document.document.lazyLoadDocs` composes nothing here. Each item
        // is preceded by a native ad. For three items the order is ad, doc, ad, doc, ad, doc, then
        // the trailing ad when the index check below matches.
        state.value.document?.document?.lazyLoadDocs?.forEachIndexed { i, item ->
            NativeAdView(
                Modifier
                    .padding(
                        vertical = service.getDimen("document_screen.column.ad.modifier.padding_vertical"),
                        horizontal = service.getDimen("document_screen.column.ad.modifier.padding_horizontal")
                    ),
                puids = state.value.document?.document?.puids ?: emptyList()
            )
            // A new `ShortDocumentModel` is built for each item on every recomposition, sized by
            // `configService.screenWidth`. The click handler sends the raw `item`, not the wrapper
            // model.
            LazyDocument(
                service = service,
                document = ShortDocumentModel(
                    width = configService.screenWidth,
                    res = service,
                    document = item
                ),
                onDocClick = {
                    viewModelWrapper.viewModel.onLazyDocumentClick(item)
                }
            )
            // Extra ad after the last lazily loaded document
            if (i + 1 == state.value.lazyLoadDocs.size) {
                // Uses the same padding keys and main-document `puids` as the per-item ads, so it
                // looks identical to them.
                NativeAdView(
                    Modifier
                        .padding(
                            vertical = service.getDimen("document_screen.column.ad.modifier.padding_vertical"),
                            horizontal = service.getDimen("document_screen.column.ad.modifier.padding_horizontal")
                        ),
                    puids = state.value.document?.document?.puids ?: emptyList()
                )
            }
        }
    }
}
