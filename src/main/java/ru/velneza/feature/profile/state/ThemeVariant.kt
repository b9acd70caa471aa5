/*
 * Lists the theme choices: follow the system, light or dark.
 */
package ru.velneza.feature.profile.state

enum class ThemeVariant {
    SYSTEM,
    LIGHT,
    DARK
}
