/*
 * Holds the profile screen state: the dark theme flag and the selected theme variant.
 */
package ru.velneza.feature.profile.state

data class ProfileState(
    val isDarkTheme: Boolean = false,
    val enabledVariant: ThemeVariant? = null
) {
    companion object {
        val Instance: ProfileState
            get() = ProfileState()
    }
}
