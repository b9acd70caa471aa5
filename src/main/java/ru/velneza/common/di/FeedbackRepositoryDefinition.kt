/*
 * Koin definition that answers FeedbackRepository with a new FeedbackRepositoryImpl each time Koin
 * runs it.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.feature.feedback.network.FeedbackRepository
import ru.velneza.feature.feedback.network.FeedbackRepositoryImpl

val FeedbackRepositoryDefinition: Definition<FeedbackRepository> = {
    FeedbackRepositoryImpl()
}
