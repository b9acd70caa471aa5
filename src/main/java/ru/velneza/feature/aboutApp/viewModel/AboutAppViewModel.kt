/*
 * Merges the common view model and sub-screen contracts into one type.
 */
package ru.velneza.feature.aboutApp.viewModel

import ru.velneza.common.viewModel.KmpViewModel
import ru.velneza.common.viewModel.SubScreenViewModel

interface AboutAppViewModel : KmpViewModel, SubScreenViewModel
