/*
 * Declares one Koin module that tells the app how to build each shared object, so code can ask
 * Koin for a type instead of constructing it. Entries marked single give one instance per Koin
 * application, created the first time something asks for it. Entries marked factory give a new
 * instance on every request. Because creation is lazy, the order of entries does not set
 * construction order, so an entry may depend on one declared below it.
 */
package ru.velneza.common.di

import com.russhwolf.settings.ObservableSettings
import com.russhwolf.settings.SharedPreferencesSettings

import io.ktor.client.HttpClient

import kotlinx.serialization.json.Json

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

import ru.velneza.common.ad.AdfoxService
import ru.velneza.common.analytics.AnalyticsService
import ru.velneza.common.analytics.appmetrica.AppMetricaService
import ru.velneza.common.analytics.firebaseAnalytics.FirebaseAnalyticsService
import ru.velneza.common.analytics.dorrara.DorraRaService
import ru.velneza.common.config.ConfigService
import ru.velneza.common.notification.NotificationService
import ru.velneza.common.resources.ResourcesManager
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.resources.YamlParser
import ru.velneza.common.storage.DBDataSource
import ru.velneza.common.storage.PrefService
import ru.velneza.feature.document.network.DocumentsRepository
import ru.velneza.feature.document.service.DocumentsService
import ru.velneza.feature.feedback.network.FeedbackRepository
import ru.velneza.feature.feedback.service.FeedbackService
import ru.velneza.feature.main.service.PagingFeedDataSource
import ru.velneza.feature.mainNavigation.service.ErrorService
import ru.velneza.feature.mainNavigation.service.ReviewService
import ru.velneza.feature.newspaper.network.NewspaperRepository
import ru.velneza.feature.newspaper.service.PagingNewspaperDataSource
import ru.velneza.feature.nodes.network.NodesRepository
import ru.velneza.feature.nodes.service.NodesService
import ru.velneza.feature.nodes.service.PagingNodeDataSource
import ru.velneza.feature.search.service.PagingSearchDataSource
import ru.velneza.feature.settings.network.SettingsRepository
import ru.velneza.feature.settings.service.SettingsService
import ru.velneza.feature.subscription.network.SubscriptionRepository
import ru.velneza.feature.subscription.service.SubscriptionService

val commonModule = module {
    // Core
    single<Json> { Json { ignoreUnknownKeys = true } }
    // Created without an engine argument, so Ktor uses the engine found on the classpath; as a
    // single, one client and its connection resources are shared by every consumer.
    single<HttpClient> { HttpClient() }
    // androidContext() fails unless Koin was started with an Android context, so this entry
    // resolves only after that setup; create() with no name uses the app's default
    // SharedPreferences.
    single<ObservableSettings> { SharedPreferencesSettings.Factory(androidContext()).create() }
    // Resources
    single<ResourcesManager>(definition = ResourcesManagerDefinition)
    // As a factory, each injection gets its own parser, so no parser state is shared between
    // callers.
    factory<YamlParser>(definition = YamlParserFactory)
    // Storage
    single<DBDataSource>(definition = DBDataSourceDefinition)
    // Repositories
    single<SettingsRepository>(definition = SettingsRepositoryDefinition)
    single<NodesRepository>(definition = NodesRepositoryDefinition)
    single<DocumentsRepository>(definition = DocumentsRepositoryDefinition)
    single<SubscriptionRepository>(definition = SubscriptionRepositoryDefinition)
    single<NewspaperRepository>(definition = NewspaperRepositoryDefinition)
    single<FeedbackRepository>(definition = FeedbackRepositoryDefinition)
    // Services
    single<AppMetricaService>(definition = AppMetricaServiceDefinition)
    single<FirebaseAnalyticsService>(definition = FirebaseAnalyticsServiceDefinition)
    single<DorraRaService>(definition = DorraRaServiceDefinition)
    single<AnalyticsService>(definition = AnalyticsServiceDefinition)
    single<AdfoxService>(definition = AdfoxServiceDefinition)
    single<PrefService>(definition = PrefServiceDefinition)
    single<ConfigService>(definition = ConfigServiceDefinition)
    single<ResourcesService>(definition = ResourcesServiceDefinition)
    single<SettingsService>(definition = SettingsServiceDefinition)
    single<NodesService>(definition = NodesServiceDefinition)
    single<DocumentsService>(definition = DocumentsServiceDefinition)
    single<SubscriptionService>(definition = SubscriptionServiceDefinition)
    single<NotificationService>(definition = NotificationServiceDefinition)
    single<ReviewService>(definition = ReviewServiceDefinition)
    single<FeedbackService>(definition = FeedbackServiceDefinition)
    single<ErrorService>(definition = ErrorServiceDefinition)
    // Paging
    factory<PagingNodeDataSource>(definition = PagingNodeDataSourceFactory)
    factory<PagingFeedDataSource>(definition = PagingFeedDataSourceFactory)
    factory<PagingSearchDataSource>(definition = PagingSearchDataSourceFactory)
    factory<PagingNewspaperDataSource>(definition = PagingNewspaperDataSourceFactory)
}
