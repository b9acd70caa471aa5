/*
 * Wraps a Boolean-returning dismiss callback as a Unit function, discarding its result.
 */
package ru.velneza.android.feature.document.components

internal class OnDismissAction(private val onDismiss: () -> Boolean) : () -> Unit {

    override fun invoke() {
        onDismiss.invoke()
    }
}
