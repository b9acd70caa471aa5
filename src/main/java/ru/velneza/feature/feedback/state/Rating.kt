package ru.velneza.feature.feedback.state

/**
 * The stars of the review prompt, in the order the sheet shows them.
 */
enum class Rating(val num: Int) {
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5)
}
