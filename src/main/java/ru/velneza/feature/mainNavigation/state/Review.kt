/*
 * Pairs an optional flavor with a feedback sheet flag, closed by default.
 */
package ru.velneza.feature.mainNavigation.state

import ru.velneza.common.config.model.Flavor

data class Review(
    val flavor: Flavor? = null,
    val isFeedbackBottomSheetOpen: Boolean = false,
)
