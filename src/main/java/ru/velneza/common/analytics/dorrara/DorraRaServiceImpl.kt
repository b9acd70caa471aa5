/*
 * Activates the Mediatag SDK with identifiers from the injected ConfigService and adds
 * text-contact events to it. init must run first, since it binds the SDK to the injected
 * Application. sendEvent then reaches it through the context-free Mediatag.instance().
 */
package ru.velneza.common.analytics.dorrara

import android.app.Application
import net.dorrara.mediatagsdk.Mediatag
import net.dorrara.mediatagsdk.MediatagConfiguration
import net.dorrara.mediatagsdk.MediatagEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.config.ConfigService

class DorraRaServiceImpl: KoinComponent, DorraRaService {

    private val configService: ConfigService by inject<ConfigService>()
    private val context: Application by inject<Application>()

    override fun init() {
        val configuration = MediatagConfiguration(
            configService.dorraRaCid,
            configService.dorraRaTms
        ).apply {
            uidc = configService.dorraRaUidc
        }
        Mediatag.instance(context).activate(configuration)
    }

    override fun sendEvent(url: String) {
        // Each call builds a fresh event whose idc is fixed by the build config, so only urlc
        // varies with the url argument.
        val dorraRaEvent = MediatagEvent(MediatagEvent.ContactTypes.TEXT).apply {
            setIdc(configService.dorraRaIdc)
            setUrlc(url)
        }
        Mediatag.instance().addEvent(dorraRaEvent)
    }

}
