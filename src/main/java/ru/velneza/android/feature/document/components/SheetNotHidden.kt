/*
 * Sheet value filter that accepts every target except Hidden, so a sheet using it cannot be
 * hidden.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue

@OptIn(ExperimentalMaterial3Api::class)
internal object SheetNotHidden : (SheetValue) -> Boolean {

    override fun invoke(it: SheetValue) = it !== SheetValue.Hidden
}
