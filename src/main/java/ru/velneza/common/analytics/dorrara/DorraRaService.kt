package ru.velneza.common.analytics.dorrara

/**
 * init() comes from NativeDorraRaService and must run before sendEvent.
 */
interface DorraRaService : NativeDorraRaService {
    fun sendEvent(url: String)
}
