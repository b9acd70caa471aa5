/*
 * Builds the Koin module that wires navigation and the screen view models. One NavigatorImpl,
 * created from a starting ScreenRoute, is exposed under both AndroidNavigator and Navigator. Each
 * view model factory combines dependencies resolved with get() and positional parameters supplied
 * by the caller through parametersOf, then wraps the implementation before Koin returns it.
 * Callers must request each wrapper by its string qualifier, and the navigator must be created
 * with a route before anything that injects it is resolved.
 */
package ru.velneza.android.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.velneza.android.navigation.AndroidNavigator
import ru.velneza.android.navigation.NavigatorImpl
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.feature.aboutApp.viewModel.AboutAppViewModel
import ru.velneza.feature.aboutApp.viewModel.AboutAppViewModelImpl
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.document.state.DocumentState
import ru.velneza.feature.document.viewModel.DocumentViewModel
import ru.velneza.feature.document.viewModel.DocumentViewModelImpl
import ru.velneza.feature.feedback.state.FeedbackState
import ru.velneza.feature.feedback.viewModel.FeedbackViewModel
import ru.velneza.feature.feedback.viewModel.FeedbackViewModelImpl
import ru.velneza.feature.main.state.MainState
import ru.velneza.feature.main.viewModel.MainViewModel
import ru.velneza.feature.main.viewModel.MainViewModelImpl
import ru.velneza.feature.mainNavigation.state.MainNavigationState
import ru.velneza.feature.mainNavigation.viewModel.MainNavigationViewModel
import ru.velneza.feature.mainNavigation.viewModel.MainNavigationViewModelImpl
import ru.velneza.feature.newspaper.state.NewspaperState
import ru.velneza.feature.newspaper.viewModel.NewspaperViewModel
import ru.velneza.feature.newspaper.viewModel.NewspaperViewModelImpl
import ru.velneza.feature.nodes.state.NodeState
import ru.velneza.feature.nodes.viewModel.NodeViewModel
import ru.velneza.feature.nodes.viewModel.NodeViewModelImpl
import ru.velneza.feature.profile.state.ProfileState
import ru.velneza.feature.profile.viewModel.ProfileViewModel
import ru.velneza.feature.profile.viewModel.ProfileViewModelImpl
import ru.velneza.feature.rubrics.state.RubricsState
import ru.velneza.feature.rubrics.viewModel.RubricsViewModel
import ru.velneza.feature.rubrics.viewModel.RubricsViewModelImpl
import ru.velneza.feature.search.state.SearchState
import ru.velneza.feature.search.viewModel.SearchViewModel
import ru.velneza.feature.search.viewModel.SearchViewModelImpl
import ru.velneza.feature.subscription.state.SubscriptionState
import ru.velneza.feature.subscription.viewModel.SubscriptionViewModel
import ru.velneza.feature.subscription.viewModel.SubscriptionViewModelImpl
import ru.velneza.feature.webPage.state.WebPageState
import ru.velneza.feature.webPage.state.WebPageType
import ru.velneza.feature.webPage.viewModel.WebPageViewModel
import ru.velneza.feature.webPage.viewModel.WebPageViewModelImpl

/**
 * Koin keys definitions by class, and generic arguments are erased at runtime, so the string
 * qualifiers are what tell these wrapper definitions apart.
 */
fun androidModule() = module {
    // As a single, the ScreenRoute is read only on the first resolution, which must pass it
    // through parametersOf; later requests get the same NavigatorImpl, and any route they pass has
    // no effect.
    single<AndroidNavigator> { (route: ScreenRoute) -> NavigatorImpl(route) }
    // Aliases Navigator to the AndroidNavigator singleton rather than building a second instance,
    // so both types resolve to one object.
    single<Navigator> { get<AndroidNavigator>() }

    //region MainNavigation

    viewModel(named("MainNavigationViewModel")) { (route: ScreenRoute) ->
        StatefulViewModelWrapper<MainNavigationViewModel, MainNavigationState>(
            MainNavigationViewModelImpl(route, get ())
        )
    }
    //endregion

    //region Main

    viewModel(named("MainViewModel")) {
        // The Main, Rubrics, Profile and Search factories take no parameters; each resolves its
        // single constructor dependency with get(), matched by that parameter's type.
        StatefulViewModelWrapper<MainViewModel, MainState>(
            MainViewModelImpl(get ())
        )
    }

    viewModel(named("RubricsViewModel")) {
        // The two type arguments pair the view model interface with the state type it exposes, as
        // in every stateful entry here.
        StatefulViewModelWrapper<RubricsViewModel, RubricsState>(
            RubricsViewModelImpl(get ())
        )
    }

    viewModel(named("ProfileViewModel")) {
        StatefulViewModelWrapper<ProfileViewModel, ProfileState>(
            ProfileViewModelImpl(get ())
        )
    }

    viewModel(named("SearchViewModel")) {
        StatefulViewModelWrapper<SearchViewModel, SearchState>(
            SearchViewModelImpl(get ())
        )
    }
    //endregion

    //region Feature

    viewModel(named("NodeViewModel")) { (nodeId: Int, nodeType: Int) ->
        StatefulViewModelWrapper<NodeViewModel, NodeState>(
            NodeViewModelImpl(
                nodeId = nodeId,
                nodeType = nodeType,
                navigator = get ()
            )
        )
    }

    // Parameters are read by position, so parametersOf must supply an Int first; the Node factory
    // likewise expects its two Ints in nodeId, nodeType order.
    viewModel(named("NewspaperViewModel")) { (newspaperId: Int) ->
        StatefulViewModelWrapper<NewspaperViewModel, NewspaperState>(
            NewspaperViewModelImpl(
                id = newspaperId,
                navigator = get ()
            )
        )
    }

    // The document id is a String here, unlike the Int ids of the node and newspaper factories,
    // and the DocumentType must follow it as the second parameter.
    viewModel(named("DocumentViewModel")) { (documentId: String, documentType: DocumentType) ->
        StatefulViewModelWrapper<DocumentViewModel, DocumentState>(
            DocumentViewModelImpl(
                documentId = documentId,
                type = documentType,
                navigator = get ()
            )
        )
    }

    viewModel(named("SubscriptionViewModel")) {
        StatefulViewModelWrapper<SubscriptionViewModel, SubscriptionState>(
            SubscriptionViewModelImpl(
                navigator = get ()
            )
        )
    }

    // Takes three positional parameters, and the last two are declared nullable, so a web page can
    // be opened without a document id or type.
    viewModel(named("WebPageViewModel")) { (webPageType: WebPageType, idFromArticle: String?, documentType: DocumentType?) ->
        StatefulViewModelWrapper<WebPageViewModel, WebPageState>(
            WebPageViewModelImpl(
                type = webPageType,
                docId = idFromArticle,
                docType = documentType,
                navigator = get ()
            )
        )
    }

    viewModel(named("AboutAppViewModel")) {
        // AboutApp is the only screen built with ViewModelWrapper, which takes just the view model
        // type and no state type.
        ViewModelWrapper<AboutAppViewModel>(
            AboutAppViewModelImpl(
                navigator = get()
            )
        )
    }

    viewModel(named("FeedbackViewModel")) {
        // Feedback is the only factory that needs a second dependency, configService, which is
        // resolved from the graph alongside the navigator.
        StatefulViewModelWrapper<FeedbackViewModel, FeedbackState>(
            FeedbackViewModelImpl(
                navigator = get(),
                configService = get()
            )
        )
    }

    //endregion
}
