/*
 * Checks the app's services and pagers against the server from StubServerRule: the main page, the
 * feed, node lists, document pages, search, rubrics, newspaper issues, push subscriptions,
 * multipart feedback and stored responses. The pages helper drives a Pager by calling onAppend and
 * waiting, then splits the ids it gathered into the pages they arrived in, so tests can assert
 * page sizes and contents. Suspending service calls run inside runBlocking, while pager work is
 * awaited through app.awaitUntil.
 */
package ru.velneza

import android.app.Application
import com.soywiz.klock.DateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import ru.velneza.common.pagination.Pager
import ru.velneza.common.resources.ResourcesService
import ru.velneza.common.state.LoadingState
import ru.velneza.common.utils.moveFirstToLast
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.document.model.ShortDocument
import ru.velneza.feature.document.service.DocumentsService
import ru.velneza.feature.feedback.service.FeedbackService
import ru.velneza.feature.feedback.state.Media
import ru.velneza.feature.main.service.PagingFeedDataSource
import ru.velneza.feature.newspaper.model.Newspaper
import ru.velneza.feature.newspaper.service.PagingNewspaperDataSource
import ru.velneza.feature.nodes.service.NodesService
import ru.velneza.feature.nodes.service.PagingNodeDataSource
import ru.velneza.feature.search.service.PagingSearchDataSource
import ru.velneza.feature.search.service.SearchPager
import ru.velneza.feature.search.state.Order
import ru.velneza.feature.search.state.Period
import ru.velneza.feature.subscription.service.SubscriptionService
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreServicesTest {
    @get:Rule
    val app = StubServerRule()

    private fun <T : ru.velneza.common.pagination.Identifier> Pager<T>.pages(): List<List<Int>> {
        val pages = mutableListOf<List<Int>>()
        // Waits out the first load, which the Pager starts without a call from here.
        app.awaitUntil { state.value.loadingState != LoadingState.Loading }
        while (true) {
            // Takes only the ids added since the pages already recorded: for example 5, 10, 15, 17
            // and 17 ids in turn give pages of 5, 5, 5 and 2, plus an empty one.
            pages += state.value.data.map { it.id }.drop(pages.sumOf { it.size })
            // An empty page means the last append brought nothing; that page is dropped and the
            // rest returned.
            if (pages.last().isEmpty()) return pages.dropLast(1)
            onAppend()
            app.awaitUntil { !state.value.isAppending }
        }
    }

    @Test
    fun mainPageIsComposedFromTheServersDocuments() = runBlocking {
        val main = app.get<DocumentsService>().getMain()
        // Four documents in the main block and three superanonses, as the server answers.
        assertEquals(listOf(101, 104, 105, 107), main.main.docs.map { it.id })
        assertEquals(3, main.superanonses.size)
    }

    @Test
    fun feedPagesThroughAllDocuments() {
        val pages = Pager(app.get<PagingFeedDataSource>()).pages()
        // 17 documents split into pages of 5.
        assertEquals(listOf(5, 5, 5, 2), pages.map { it.size })
        assertEquals(listOf(101, 102, 103, 114, 104), pages[0])
    }

    @Test
    fun nodeListPagesAndPutsItsNodeFirst() {
        // Node 12 of type 3: each listed document must have this node as its first tag.
        val pager = Pager<ShortDocument>(app.get<PagingNodeDataSource>(12, 3))
        assertEquals(listOf(listOf(102, 104, 115, 109, 112), listOf(113)), pager.pages())
        assertTrue(pager.state.value.data.all { it.tags.first().let { tag -> tag.id == 12 && tag.type == 3 } })
    }

    @Test
    fun documentPageIsBuiltFromTheTemplates() = runBlocking {
        val text = app.get<DocumentsService>().getDocument("101", DocumentType.Document).text!!
        // The resource color after moveFirstToLast must appear as a CSS color in the built HTML,
        // and the template must keep the link to document 107.
        val color = moveFirstToLast(app.get<ResourcesService>().getColorString("document_screen.column.full_text.text.color"))
        assertTrue(text.startsWith("<!DOCTYPE html>"))
        assertTrue(text.contains("color: #$color;"))
        assertTrue(text.contains("/doc/107"))
    }

    @Test
    fun searchCountsAllMatchesAndPagesByOffset() {
        val pager = SearchPager(app.get<PagingSearchDataSource>())
        // One calendar year in Unix milliseconds, passed by name with to before from.
        val year = Period(to = DateTime(2026, 12, 31).unixMillisLong, from = DateTime(2026, 1, 1).unixMillisLong)
        pager.onSearch("мост", Order.Date, year)
        app.awaitUntil { pager.state.value.loadingState == LoadingState.Success }
        // getCountNews reports all 6 matches while the first page holds 5; one append fetches the
        // rest by offset, and sorting makes the check independent of order.
        assertEquals(6, pager.getCountNews())
        assertEquals(5, pager.state.value.data.size)
        pager.onAppend("мост", Order.Date, year)
        app.awaitUntil { !pager.state.value.isAppending }
        assertEquals(listOf(101, 105, 107, 110, 113, 115), pager.state.value.data.map { it.id }.sorted())
    }

    @Test
    fun rubricsMenuDropsItsRoot() = runBlocking {
        val rubrics = app.get<NodesService>().getRubrics()
        // Six rubrics remain once the root is dropped.
        assertEquals(6, rubrics.size)
        assertTrue(rubrics.any { it.type == "daily" && it.url == "/x/21" })
    }

    @Test
    fun newspaperIssuesPage() {
        val pager = Pager<Newspaper>(app.get<PagingNewspaperDataSource>(21))
        // Issue ids come newest first: eight issues as pages of 5 and 3.
        assertEquals(listOf(listOf(208, 207, 206, 205, 204), listOf(203, 202, 201)), pager.pages())
    }

    @Test
    fun pushSubscriptionsFollowTheToken() = runBlocking {
        val subscriptions = app.get<SubscriptionService>()
        subscriptions.refreshPushToken("token-1")
        assertEquals(setOf("token-1"), app.server.pushTokens)

        // Subscribing to tag 7 of type 2 and then unsubscribing must be reflected by isSubscribed
        // each time.
        subscriptions.subscribeOnTag(7, 2)
        assertTrue(subscriptions.isSubscribed(7, 2))
        subscriptions.unsubscribeOnTag(7, 2)
        assertFalse(subscriptions.isSubscribed(7, 2))

        // Unsubscribing removes the token from the server and leaves no subscription at all.
        subscriptions.unsubscribe()
        assertTrue(app.server.pushTokens.isEmpty())
        assertFalse(subscriptions.isSubscribed())
    }

    @Test
    fun feedbackIsSentAsMultipartWithItsFile() = runBlocking {
        // 1234 bytes, each of them 7, so the size the server received can be checked.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg").apply { writeBytes(ByteArray(1234) { 7 }) }
        app.get<FeedbackService>().sendFeedback("Анна", "anna@example.ru", "Текст письма",
            listOf(Media(photo.toURI().toString(), true, 1234, "photo.jpg", 0L)))

        // single also asserts that exactly one letter arrived.
        val letter = app.server.feedbacks.single()
        assertEquals("Текст письма", letter.text)
        assertEquals(listOf("photo.jpg" to 1234), letter.files.map { it.name to it.size })
    }

    @Test
    fun aStoredResponseAnswersA304() = runBlocking {
        val documents = app.get<DocumentsService>()
        val first = documents.getMain()
        val second = documents.getMain()

        val calls = app.server.requests.filter { it.path == "/mobileapi/mainpage" }
        // The second request carries If-Modified-Since, and its 304 answer is served from the
        // stored response, giving an equal result.
        assertTrue(calls[1].header("If-Modified-Since") != null)
        assertEquals(first, second)
    }
}
