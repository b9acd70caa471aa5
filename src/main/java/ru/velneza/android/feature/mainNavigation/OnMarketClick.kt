/*
 * Click handler for the open-market action in the sheet. It tells the view model first, then
 * launches a coroutine in the given scope to hide the sheet.
 */
package ru.velneza.android.feature.mainNavigation

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.feature.mainNavigation.state.MainNavigationState
import ru.velneza.feature.mainNavigation.viewModel.MainNavigationViewModel

internal class OnMarketClick(
    private val viewModelWrapper: StatefulViewModelWrapper<MainNavigationViewModel, MainNavigationState>,
    private val scope: CoroutineScope,
    private val sheetState: SheetState
): () -> Unit {
    override fun invoke() {
        // Called synchronously, so the view model sees the click before the sheet begins hiding.
        viewModelWrapper.viewModel.onOpenMarketClick()
        // The hide call suspends, so it is launched instead of being awaited inside this plain
        // callback.
        scope.launch(block = HideSheetAfterMarket(sheetState))
    }
}
