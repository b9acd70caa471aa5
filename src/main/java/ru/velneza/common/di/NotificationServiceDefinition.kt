/*
 * Koin definition that picks the NotificationService implementation by the flavor read from
 * ConfigService, which must be registered in the same container.
 */
package ru.velneza.common.di

import org.koin.core.definition.Definition
import ru.velneza.common.config.ConfigService
import ru.velneza.common.config.model.Flavor
import ru.velneza.common.notification.FirebaseNotificationServiceImpl
import ru.velneza.common.notification.HuaweiNotificationServiceImpl
import ru.velneza.common.notification.NotificationService
import ru.velneza.common.notification.RuStoreNotificationServiceImpl

val NotificationServiceDefinition: Definition<NotificationService> = {
    when (get<ConfigService>().flavor) {
        Flavor.releaseRuStore -> RuStoreNotificationServiceImpl()
        Flavor.releaseApk -> FirebaseNotificationServiceImpl()
        Flavor.releaseAppGallery -> HuaweiNotificationServiceImpl()
    }
}
