/*
 * Extends NativeNotificationService without adding members; the notification implementations
 * implement it.
 */
package ru.velneza.common.notification

interface NotificationService: NativeNotificationService {
}
