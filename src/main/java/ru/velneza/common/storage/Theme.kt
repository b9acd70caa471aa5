/*
 * Theme choices are stored by name, so renaming a constant breaks saved values.
 */
package ru.velneza.common.storage

enum class Theme {
    light_theme,
    dark_theme,
    light_theme_ANDROID,
    light_theme_IOS,
    dark_theme_ANDROID,
    dark_theme_IOS
}
