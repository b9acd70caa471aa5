/*
 * Checks two node rules through view models: which newspaper issue URLs open a node, and that a
 * subscription the server refuses is shown as on and then turned back off, with an error reported.
 * Navigation goes to a Proxy of Navigator that records each call as its method name followed by
 * its argument list, for example navigateToNode[208, 5].
 */
package ru.velneza

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.velneza.common.navigation.Navigator
import ru.velneza.feature.mainNavigation.service.ErrorService
import ru.velneza.feature.newspaper.model.Newspaper
import ru.velneza.feature.newspaper.viewModel.NewspaperViewModelImpl
import ru.velneza.feature.nodes.viewModel.NodeViewModelImpl
import ru.velneza.feature.subscription.service.SubscriptionService
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NodeRulesTest {
    @get:Rule
    val app = StubServerRule()

    private val navigated = mutableListOf<String>()
    private val navigator = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Navigator::class.java)) { _, m, args ->
        navigated += "${m.name}${args.orEmpty().toList()}"; null
    } as Navigator

    @Test
    fun anIssueUrlOpensItsNode() {
        val archive = NewspaperViewModelImpl(21, navigator)
        // This issue URL navigates to node 208 with 5 as the second argument, while the URL of
        // node 21, the archive's own node, leads nowhere.
        archive.onNewspaperClick(Newspaper(id = 208, url = "/x/5/208"))
        archive.onNewspaperClick(Newspaper(id = 21, url = "/x/21"))
        assertEquals(listOf("navigateToNode[208, 5]"), navigated)
    }

    @Test
    fun aFailedSubscriptionPutsTheSwitchBack() {
        runBlocking { app.get<SubscriptionService>().refreshPushToken("token-1") }
        // The server has no theme 99, so it answers the subscription with an error.
        val node = NodeViewModelImpl(99, 2, navigator)
        val switch = mutableListOf<Boolean>()
        val errors = mutableListOf<String>()
        // Unconfined starts both collectors at once on this thread, so they already listen when
        // onSubscribeClick runs; distinctUntilChanged keeps only changes of isSubscribed.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { node.state.map { it.isSubscribed }.distinctUntilChanged().collect { switch += it } }
        scope.launch { app.get<ErrorService>().state.collect { errors += it } }

        node.onSubscribeClick(true)
        // Three states: false at the start, true once the click takes effect, and false again
        // after the server's error.
        app.awaitUntil { switch.size == 3 }
        // Cancelling the scope stops both collectors before the checks.
        scope.cancel()
        assertEquals(listOf(false, true, false), switch)
        assertEquals(listOf("При проведении операции произошла ошибка"), errors)
    }
}
