package ru.velneza.common.analytics.dorrara

/**
 * Each platform's actual declaration must supply init() to start measurement.
 */
expect interface NativeDorraRaService {
    fun init()
}
