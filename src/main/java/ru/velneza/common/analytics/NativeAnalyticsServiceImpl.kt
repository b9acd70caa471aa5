package ru.velneza.common.analytics

class NativeAnalyticsServiceImpl : AnalyticsServiceImpl() {
    /**
     * Only AppMetrica and DorraRa get an init call here; Firebase gets none.
     */
    override fun init() {
        appMetricaService.init()
        dorraRaService.init()
    }
}
