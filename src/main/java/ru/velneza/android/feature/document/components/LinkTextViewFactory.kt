/*
 * Builds TextViews whose link spans respond to taps, because LinkMovementMethod sends those taps
 * to the spans; callers can pass it as a factory.
 */
package ru.velneza.android.feature.document.components

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView

internal object LinkTextViewFactory : (Context) -> TextView {
    override fun invoke(context: Context) = TextView(context).apply {
        movementMethod = LinkMovementMethod.getInstance()
    }
}
