package ru.velneza.common.analytics.dorrara

/**
 * Implementations must supply init() to start measurement.
 */
interface NativeDorraRaService {
    fun init()
}
