/*
 * Two dialog kinds, stored nullable in FeedbackState's dialog field.
 */
package ru.velneza.feature.feedback.state

enum class FeedbackDialog {
    SUCCESS,
    ERROR
}
