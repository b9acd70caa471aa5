/*
 * Counts app and document visits in PrefService. state becomes true when either count is exactly 5
 * and the stored userSendReview version differs from the current one. Increments go through
 * withCheckVersion. resetCounters stores the current version, and isBottomSheetRejected clears it
 * and defers further counting.
 */
package ru.velneza.feature.mainNavigation.service

import com.soywiz.klock.DateTime

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velneza.common.config.ConfigService
import ru.velneza.common.storage.PrefService

class ReviewServiceImpl : ReviewService, KoinComponent {
    private val prefService by inject<PrefService>()
    private val configService by inject<ConfigService>()

    private val currentVersion = configService.versionName
    /**
     * Read once at construction and changed only by resetCounters or isBottomSheetRejected;
     * withCheckVersion uses this copy, not the stored preference.
     */
    private var previousVersion = prefService.userSendReview

    /**
     * Compares with 5 exactly, so a count of 6 gives false again; app count 6 with document count
     * 3 emits false.
     */
    override val state: Flow<Boolean>
        get() = combine(
            prefService.countVisitAppFlow,
            prefService.countVisitDocumentFlow
        ) { inApp, inDocument -> (configService.versionName != prefService.userSendReview) && (inApp == 5 || inDocument == 5) }

    override fun addInDocumentCounter() {
        withCheckVersion {
            prefService.countVisitDocument = prefService.countVisitDocument.plus(1)
        }
    }

    override fun addInAppCounter() {
        withCheckVersion {
            prefService.countVisitApp = prefService.countVisitApp.plus(1)
        }
    }

    override fun resetCounters() {
        prefService.countVisitDocument = 0
        prefService.countVisitApp = 0
        previousVersion = currentVersion
        prefService.userSendReview = currentVersion
    }

    override fun isBottomSheetRejected() {
        previousVersion = ""
        prefService.userSendReview = ""
        //текущее время + месяц
        prefService.setLastReviewDate(DateTime.nowUnixLong() + 2_592_000_000L)
    }

    private fun withCheckVersion(block: () -> Unit) {
        // A blank previous version counts as different, so after a rejection, counting resumes
        // once the deferred date has passed.
        if (previousVersion.isNullOrBlank() || previousVersion != currentVersion) {
            val now = DateTime.nowUnixLong()
            // Если предыдущий показ был больше чем месяц назад, то можем продолжить показ баннера
            if (now > (prefService.lastReviewDate ?: 0L)) block()
        }
    }
}
