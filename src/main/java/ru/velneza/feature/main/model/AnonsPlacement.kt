/*
 * Lists the two placement values, Top and Bottom.
 */
package ru.velneza.feature.main.model

enum class AnonsPlacement {
    Top,
    Bottom
}
