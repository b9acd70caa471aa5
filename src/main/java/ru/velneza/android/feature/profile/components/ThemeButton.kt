/*
 * Immutable holder pairing a ThemeVariant with two Int values and a text string.
 */
package ru.velneza.android.feature.profile.components

import ru.velneza.feature.profile.state.ThemeVariant

internal class ThemeButton(
    val image: Int,
    val disabled: Int,
    val theme: ThemeVariant,
    val text: String,
)
