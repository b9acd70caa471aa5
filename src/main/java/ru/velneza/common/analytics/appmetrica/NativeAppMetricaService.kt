package ru.velneza.common.analytics.appmetrica

/**
 * Setup only; NativeAnalyticsServiceImpl.init calls it before DorraRa setup.
 */
interface NativeAppMetricaService {
    fun init()
}
