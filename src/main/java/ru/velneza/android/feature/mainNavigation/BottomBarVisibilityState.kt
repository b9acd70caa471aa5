/*
 * Supplies Compose state for bottom bar visibility; each call makes a fresh, independent
 * MutableState that starts at true.
 */
package ru.velneza.android.feature.mainNavigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object BottomBarVisibilityState: () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(true)
    }
}
