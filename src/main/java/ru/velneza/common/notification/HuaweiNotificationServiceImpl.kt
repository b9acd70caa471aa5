/*
 * NotificationService implementation whose init does nothing, with no further behavior.
 */
package ru.velneza.common.notification

import org.koin.core.component.KoinComponent

class HuaweiNotificationServiceImpl : KoinComponent, NotificationService {
    override fun init() {
    }
}
