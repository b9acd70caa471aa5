/*
 * Persists app preferences in an injected ObservableSettings store under the keys from
 * PrefServiceKt, with each property reading or writing one key. Theme and both visit counters are
 * also exposed as Flows that emit again when their stored value changes. Missing values fall back
 * to the ConfigService theme variant or fixed literals, and nothing is cached, so every read goes
 * to the store.
 */
package ru.velneza.common.storage

import com.russhwolf.settings.ObservableSettings
import com.russhwolf.settings.coroutines.getIntFlow
import com.russhwolf.settings.coroutines.getStringFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.config.ConfigService

class PrefServiceImpl : KoinComponent, PrefService {

    /**
     * Both dependencies resolve lazily on first use, but the Flow initializers below touch
     * settings during construction, so Koin must already provide it.
     */
    private val config: ConfigService by inject()
    private val settings: ObservableSettings by inject()

    override fun isDark(): Flow<Boolean> =
        settings
            .getStringFlow(THEME_KEY, config.defaultThemeVariant)
            .map {
                // valueOf throws if the stored string names no Theme constant, so the config
                // default must match one exactly.
                Theme.valueOf(it) == Theme.dark_theme
                        || Theme.valueOf(it) == Theme.dark_theme_ANDROID
                        || Theme.valueOf(it) == Theme.dark_theme_IOS
            }

    /**
     * Default 2 matches the countVisitApp getter, so Flow and getter agree before any write.
     */
    override val countVisitAppFlow = settings.getIntFlow(COUNT_VISIT_APP, 2)

    override val countVisitDocumentFlow: Flow<Int> =
        settings.getIntFlow(COUNT_VISIT_DOCUMENT, 0)

    override fun isDarkNow(): Boolean {
        // Read once so all three comparisons use the same value.
        val theme = theme
        return Theme.valueOf(theme) == Theme.dark_theme
                || Theme.valueOf(theme) == Theme.dark_theme_ANDROID
                || Theme.valueOf(theme) == Theme.dark_theme_IOS
    }

    override fun setTheme(theme: Theme) {
        settings.putString(THEME_KEY, theme.name)
    }

    /**
     * The config fallback is returned but never written back.
     */
    override val theme get() = settings.getStringOrNull(THEME_KEY) ?: config.defaultThemeVariant

    override var notificationToken: String?
        get() = settings.getStringOrNull(NOTIFICATION_TOKEN_KEY)
        set(token) {
            // A null token is ignored and leaves any stored value in place; UID and userSendReview
            // behave the same way.
            token?.let { settings.putString(NOTIFICATION_TOKEN_KEY, it) }
        }

    override var notificationToggle: Boolean
        get() = settings.getBoolean(NOTIFICATION_TOGGLE_KEY, true)
        set(isSubscribed) {
            settings.putBoolean(NOTIFICATION_TOGGLE_KEY, isSubscribed)
        }

    override var UID: String?
        get() = settings.getStringOrNull(UID_KEY)
        set(uid) {
            uid?.let { settings.putString(UID_KEY, it) }
        }

    override var systemDarkThemeToggle: Boolean
        get() = settings.getBoolean(SYSTEM_DARK_THEME, false)
        set(isEnabled) {
            settings.putBoolean(SYSTEM_DARK_THEME, isEnabled)
        }

    override var countVisitApp: Int
        get() = settings.getInt(COUNT_VISIT_APP, 2)
        set(num) {
            settings.putInt(COUNT_VISIT_APP, num)
        }

    override var countVisitDocument: Int
        get() = settings.getInt(COUNT_VISIT_DOCUMENT, 0)
        set(num) {
            settings.putInt(COUNT_VISIT_DOCUMENT, num)
        }

    override var userSendReview: String?
        get() = settings.getStringOrNull(USER_SEND_REVIEW_VERSION)
        set(version) {
            version?.let { settings.putString(USER_SEND_REVIEW_VERSION, it) }
        }

    override fun setLastReviewDate(dateInMillis: Long) {
        settings.putLong(LAST_APP_REVIEW_DATE, dateInMillis)
    }

    override val lastReviewDate: Long? get() = settings.getLongOrNull(LAST_APP_REVIEW_DATE)
}
