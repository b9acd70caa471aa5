/*
 * Pairs a screen route with its icon id, icon description and display label.
 */
package ru.velneza.android.feature.mainNavigation

import ru.velneza.common.navigation.ScreenRoute

data class BottomNavigationItem(
    val route: ScreenRoute,
    val iconId: Int,
    val iconContentDescription: String,
    val label: String
)
