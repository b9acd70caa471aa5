/*
 * Declares a Navigator that must be handed a NavHostController before use.
 */
package ru.velneza.android.navigation

import androidx.navigation.NavHostController
import ru.velneza.common.navigation.Navigator

interface AndroidNavigator : Navigator {
    fun init(navHostController: NavHostController)
}
