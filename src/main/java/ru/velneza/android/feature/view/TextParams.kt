/*
 * Pairs display text with its style, defaulting to an empty TextStyle.
 */
package ru.velneza.android.feature.view

import androidx.compose.ui.text.TextStyle

data class TextParams(
    val text: String,
    val style: TextStyle = TextStyle()
)
