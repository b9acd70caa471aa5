/*
 * A preferences contract holding user id, review, notification, visit-count and theme settings.
 * Visit counts and dark mode are also exposed as Flows that observers can collect.
 */
package ru.velneza.common.storage

import kotlinx.coroutines.flow.Flow

interface PrefService {

    var UID: String?

    var userSendReview: String?

    var notificationToken: String?
    var notificationToggle: Boolean
    var countVisitApp: Int
    val countVisitAppFlow: Flow<Int>
    var countVisitDocument: Int
    val countVisitDocumentFlow: Flow<Int>


    val lastReviewDate: Long?
    fun setLastReviewDate(dateInMillis: Long)

    fun isDark(): Flow<Boolean>
    fun isDarkNow(): Boolean
    val theme: String
    fun setTheme(theme: Theme)
    var systemDarkThemeToggle: Boolean
}
