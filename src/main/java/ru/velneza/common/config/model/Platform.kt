/*
 * Enumerates the two target platforms, Android and iOS, as plain constants.
 */
package ru.velneza.common.config.model

enum class Platform {
    Android,
    iOS
}
