/*
 * Checks rules of the app's view models and services, taking services from StubServerRule through
 * app.get. Navigation goes to java.lang.reflect.Proxy instances of Navigator. The shared one
 * accepts and ignores each call, while some tests build their own that record the method name, and
 * sometimes the arguments. Steps that finish on other threads are waited for with app.awaitUntil
 * before state is checked.
 */
package ru.velneza

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.velneza.common.navigation.Navigator
import ru.velneza.common.navigation.ScreenRoute
import ru.velneza.android.feature.search.components.chips
import ru.velneza.feature.mainNavigation.viewModel.MainNavigationViewModel
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.DocumentType
import ru.velneza.feature.document.viewModel.DocumentViewModelImpl
import ru.velneza.feature.feedback.state.Media
import ru.velneza.feature.feedback.viewModel.FeedbackViewModelImpl
import ru.velneza.feature.main.model.Anons
import ru.velneza.feature.main.model.AnonsType
import ru.velneza.feature.main.viewModel.MainViewModelImpl
import ru.velneza.feature.mainNavigation.service.ReviewService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreRulesTest {
    @get:Rule
    val app = StubServerRule()

    private val navigator = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Navigator::class.java)) { _, _, _ -> null } as Navigator

    /**
     * A picked media item of the given byte size, named after the size by default, for example
     * 3.jpg for 3.
     */
    private fun media(size: Int, name: String = "$size.jpg") = Media("file:///$name", true, size, name, 0L)

    @Test
    fun feedbackFormChecksItsFields() {
        val feedback = FeedbackViewModelImpl(navigator, app.get())
        feedback.onNameChange("Анна")
        feedback.onEmailChange("anna")
        feedback.onDescriptionChange("Текст")
        // The email has no @ yet the button is enabled: the email is judged only on sending, as
        // the end of the test shows.
        assertTrue(feedback.state.value.isEnabledButton)

        // 1001 characters both flag the description and disable the button.
        feedback.onDescriptionChange("ы".repeat(1001))
        assertTrue(feedback.state.value.descriptionError)
        assertFalse(feedback.state.value.isEnabledButton)
        feedback.onDescriptionChange("Текст")

        (1..6).forEach { feedback.onMediaClick(media(it)) }
        // Six distinct picks keep only five.
        assertEquals(5, feedback.state.value.selectedMedia.size)
        // A second click on 1.jpg takes it out, which makes room for a file of 5 * 1024 * 1024 + 1
        // = 5242881 bytes; that file must disable sending, and clicking it again removes it.
        feedback.onMediaClick(media(1))
        feedback.onMediaClick(media(5 * 1024 * 1024 + 1))
        assertFalse(feedback.state.value.isEnabledButton)
        feedback.onMediaClick(media(5 * 1024 * 1024 + 1))

        feedback.onSendClick()
        // Sending ends in either an email error or a dialog; waiting for either keeps the test
        // from hanging whichever way the check goes.
        app.awaitUntil { feedback.state.value.emailError || feedback.state.value.dialog != null }
        assertTrue(feedback.state.value.emailError)
        // The refused email kept anything from reaching the server.
        assertTrue(app.server.feedbacks.isEmpty())
    }

    @Test
    fun reviewPromptOpensAtTheFifthVisitUntilHandled() = runBlocking {
        val review = app.get<ReviewService>()
        repeat(2) { review.addInAppCounter() }
        // After two in-app visits the prompt is still closed; the third opens it.
        assertFalse(review.state.first())
        review.addInAppCounter()
        assertTrue(review.state.first())

        review.resetCounters()
        // After resetCounters, five more visits leave it closed.
        repeat(5) { review.addInAppCounter() }
        assertFalse(review.state.first())
    }

    @Test
    fun rejectingThePromptPausesCounting() = runBlocking {
        val review = app.get<ReviewService>()
        // Called for its effect; after a rejection, five document visits leave the state false.
        review.isBottomSheetRejected()
        repeat(5) { review.addInDocumentCounter() }
        assertFalse(review.state.first())
    }


    @Test
    fun feedbackAcceptsALongTopLevelDomain() {
        val feedback = FeedbackViewModelImpl(navigator, app.get())
        feedback.onNameChange("Анна")
        // A six-letter top-level domain must pass the email check; the wait is the same as in the
        // first test.
        feedback.onEmailChange("anna@example.travel")
        feedback.onDescriptionChange("Текст")
        feedback.onSendClick()
        app.awaitUntil { feedback.state.value.emailError || feedback.state.value.dialog != null }
        assertFalse(feedback.state.value.emailError)
    }

    @Test
    fun searchPeriodTemplatesEndWhenTheyAreShown() {
        val shownFirst = chips[3]!!.endDate // the week, while the file is new
        // Both the wall clock and Robolectric's system clock move on by 20 ms, so whichever clock
        // endDate reads has advanced.
        Thread.sleep(20)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20))
        assertTrue(chips[3]!!.endDate > shownFirst)
    }

    @Test
    fun announcementLinksWithoutANumericIdDoNotCrash() {
        val main = MainViewModelImpl(navigator)
        // Neither link has a number to parse; the test passes if both calls return without
        // throwing.
        main.onAnonsContinueClick(Anons(null, null, null, null, null, "/doc/", null, null, null, null, null, AnonsType.Doc, null))
        main.onAnonsContinueClick(Anons(null, null, null, null, null, "theme", null, null, null, null, null, AnonsType.Story, null))
    }

    @Test
    fun documentLinksOpenDocumentsGalleriesAndTagNodes() {
        val calls = mutableListOf<String>()
        val recorder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Navigator::class.java)) { _, method, args ->
            calls += method.name + args.orEmpty().toList(); null
        } as Navigator
        val document = DocumentViewModelImpl("101", DocumentType.Document, recorder)
        // Absolute and relative document links, a gallery, a theme and an unknown path: the
        // unknown one must not navigate, so four calls are awaited.
        listOf("https://www.newsportal.example/doc/107", "/gallery/114/", "/theme/9", "/unknown/5", "/doc/101").forEach {
            document.onLinkClick(it)
        }
        app.awaitUntil { calls.size == 4 }
        // Compared as a set, so the order of the calls does not matter; the theme link becomes
        // navigateToNode with 2 as its second argument, and the document's own id still navigates.
        assertEquals(setOf("navigateToDocument[107, Document, false]", "navigateToDocument[114, Gallery, false]",
            "navigateToNode[9, 2]", "navigateToDocument[101, Document, false]"), calls.toSet())
    }

    @Test
    fun ratingChoicesLeadToFeedbackOnTheApkFlavour() {
        val calls = mutableListOf<String>()
        val recorder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Navigator::class.java)) { _, method, _ -> calls += method.name; null } as Navigator
        // Built by reflection through its only constructor, with the route and the recorder.
        val rating = Class.forName("ru.velneza.feature.mainNavigation.viewModel.MainNavigationViewModelImpl")
            .constructors.single().newInstance(ScreenRoute.Main, recorder) as MainNavigationViewModel
        rating.onFeedbackClick()
        rating.onOpenMarketClick()
        app.awaitUntil { calls.size == 2 }
        // On this flavour both the feedback and the market choice call navigateToFeedback, in the
        // order clicked.
        assertEquals(listOf("navigateToFeedback", "navigateToFeedback"), calls)
    }

    @Test
    @Config(qualifiers = "en")
    fun textsFallBackToTheParentVariantAndTheDefaultLanguage() {
        val res = app.get<ResourcesService>()
        assertEquals("Главное", res.getString("main_screen.top_bar.main"))
        assertEquals("default_variant_ANDROID.main_screen.no_such_text", res.getString("main_screen.no_such_text"))
    }
}
