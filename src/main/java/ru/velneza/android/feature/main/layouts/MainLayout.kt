/*
 * Renders the main news screen as one vertically scrolling column built from the page data in
 * MainState. Sections run in a fixed order: currency, top announcements, top news, a banner ad,
 * main news, opinions, bottom announcements, a native ad, multimedia and ratings. Every value is
 * read through state.value, so the column recomposes when the state changes. This function only
 * reads the state, and every click is forwarded to viewModelWrapper.viewModel.
 */
package ru.velneza.android.feature.main.layouts

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import org.koin.androidx.compose.get

import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.android.feature.main.components.Anons
import ru.velneza.android.feature.main.components.BrightSpot
import ru.velneza.android.feature.main.components.CurrencyView
import ru.velneza.android.feature.main.components.Main
import ru.velneza.android.feature.main.components.Multimedia
import ru.velneza.android.feature.main.components.Opinion
import ru.velneza.android.feature.main.components.SpendTime
import ru.velneza.android.feature.view.AdView
import ru.velneza.android.feature.view.NativeAdView
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.main.model.AnonsPlacement
import ru.velneza.feature.main.state.MainState
import ru.velneza.feature.main.viewModel.MainViewModel

/**
 * The default ScrollState is remembered per composition, so a caller can pass its own to keep or
 * control the scroll position. The res default is resolved from Koin.
 */
@Composable
fun MainLayout(
    lazyColumnState: ScrollState = rememberScrollState(),
    viewModelWrapper: StatefulViewModelWrapper<MainViewModel, MainState>,
    state: MutableState<MainState>,
    res: ResourcesService = get(),
) {
    // verticalScroll on a plain Column composes every section at once rather than lazily.
    Column(
        modifier = Modifier.verticalScroll(state = lazyColumnState),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // If the page data has not loaded yet, the currency value is null.
        CurrencyView(
            currency = state.value.mainPageData?.mainPageResponse?.actual,
        )

        // Only announcements placed at the Top render here. If mainPageData or superAnonsModel is
        // null, the chain stops and nothing is drawn. For example, three entries with two at Top
        // give two Anons here, and the third appears below only if its place is Bottom.
        state
            .value
            .mainPageData
            ?.superAnonsModel
            ?.filter { it.anons.place == AnonsPlacement.Top }
            ?.forEach {
                // Bottom padding separates each top announcement from the section after it.
                Anons(
                    modifier = Modifier.padding(bottom = res.getDimen("main_screen.column.modifier.inset")),
                    anonsModel = it,
                    onItemClick = { documentModel ->
                        viewModelWrapper.viewModel.onDocumentClick(documentModel)
                    },
                    onContinueClick = { anons ->
                        viewModelWrapper.viewModel.onAnonsContinueClick(anons)
                    },
                )
            }

        BrightSpot(
            documents = state.value.mainPageData?.mainPageResponse?.topNews,
            onItemClick = { documentModel ->
                viewModelWrapper.viewModel.onDocumentClick(documentModel)
            }
        )

        // A missing puids list falls back to an empty list, so AdView always gets a non-null list.
        AdView(
            modifier = Modifier
                .padding(
                    horizontal = res.getDimen("main_screen.column.ad.modifier.padding_horizontal"),
                    vertical = res.getDimen("main_screen.column.ad.modifier.padding_vertical")
                ),
            puids = state.value.mainPageData?.mainPageResponse?.puids ?: emptyList()
        )

        // onTitleClick reads state.value when the click happens, so the tag comes from the current
        // state and may be null. The trailing lambda handles item clicks.
        Main(
            documents = state.value.mainPageData?.mainModel,
            onTitleClick = {
                viewModelWrapper.viewModel.onSectionTitleClick(state.value.mainPageData?.mainPageResponse?.main?.tag)
            },
        ) { documentModel ->
            viewModelWrapper.viewModel.onDocumentClick(documentModel)
        }

        Opinion(
            list = state.value.mainPageData?.opinionsModel,
        ) { documentModel ->
            viewModelWrapper.viewModel.onDocumentClick(documentModel)
        }

        // Announcements placed at the Bottom use the same filter with the other placement value.
        state
            .value
            .mainPageData
            ?.superAnonsModel
            ?.filter { it.anons.place == AnonsPlacement.Bottom }
            ?.forEach {
                // Top padding is used here instead of bottom padding, separating each announcement
                // from the content above it.
                Anons(
                    modifier = Modifier.padding(top = res.getDimen("main_screen.column.modifier.inset")),
                    anonsModel = it,
                    onItemClick = { documentModel ->
                        viewModelWrapper.viewModel.onDocumentClick(documentModel)
                    },
                    onContinueClick = { anons ->
                        viewModelWrapper.viewModel.onAnonsContinueClick(anons)
                    },
                )
            }

        // Uses the same padding dimensions and puids fallback as the banner AdView.
        NativeAdView(
            modifier = Modifier
                .padding(
                    horizontal = res.getDimen("main_screen.column.ad.modifier.padding_horizontal"),
                    vertical = res.getDimen("main_screen.column.ad.modifier.padding_vertical")
                ),
            puids = state.value.mainPageData?.mainPageResponse?.puids ?: emptyList()
        )

        // The section tag is read at click time from mainPageResponse.multimedia.
        Multimedia(
            list = state.value.mainPageData?.multimediaModel,
            onTitleClick = {
                viewModelWrapper.viewModel.onSectionTitleClick(state.value.mainPageData?.mainPageResponse?.multimedia?.tag)
            },
        ) { documentModel ->
            viewModelWrapper.viewModel.onDocumentClick(documentModel)
        }

        // Ratings come last and receive ratingModel, which may be null.
        SpendTime(
            list = state.value.mainPageData?.ratingModel,
        ) { documentModel ->
            viewModelWrapper.viewModel.onDocumentClick(documentModel)
        }
    }
}
