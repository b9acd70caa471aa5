/*
 * Koin definition supplying FeedbackService as a new FeedbackServiceImpl on each call, ignoring
 * passed parameters.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.feedback.service.FeedbackService
import ru.velneza.feature.feedback.service.FeedbackServiceImpl

val FeedbackServiceDefinition: Definition<FeedbackService> = {
    FeedbackServiceImpl()
}
