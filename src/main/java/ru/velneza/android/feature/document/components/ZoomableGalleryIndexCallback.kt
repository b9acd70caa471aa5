/*
 * Singleton (Int) -> Unit callback whose body ignores whatever index it receives.
 */
package ru.velneza.android.feature.document.components

private object ZoomableGalleryIndexCallback : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Intentionally does nothing
    }
}
