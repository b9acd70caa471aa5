/*
 * Setup contract that the analytics interfaces extend to require init.
 */
package ru.velneza.common.analytics

interface NativeAnalyticsService {
    fun init()
}
