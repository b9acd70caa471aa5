/*
 * Declares the single init entry point that notification services must provide.
 */
package ru.velneza.common.notification

interface NativeNotificationService {
    fun init()
}
