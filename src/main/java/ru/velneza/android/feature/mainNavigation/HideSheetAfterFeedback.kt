/*
 * Suspend block that hides the given sheet, typed so it can be passed straight as the block of
 * CoroutineScope.launch.
 */
package ru.velneza.android.feature.mainNavigation

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

internal class HideSheetAfterFeedback(
    private val sheetState: SheetState
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // hide() suspends until the sheet finishes hiding.
        sheetState.hide()
    }
}
