/*
 * Defines the app's configuration surface. Most values are defaults read straight from BuildKonfig
 * build-time constants, while members without a getter, such as deviceId, deviceType and the
 * screen data, must come from each platform implementation. Several defaults combine the two:
 * OSName, the theme and resource variants, and apiEndpoint branch on the implementation's platform
 * or deviceType. The two base URLs can be overridden at runtime through JVM system properties.
 */
package ru.velneza.common.config

import com.dorsatix.velneria.BuildKonfig
import ru.velneza.common.config.model.DeviceType
import ru.velneza.common.config.model.Flavor
import ru.velneza.common.config.model.Platform

interface ConfigService : NativeConfigService {
    val platform: Platform
    val flavor: Flavor
        get() {
            // Any flavor string other than the two named, including an unknown one, falls back to
            // releaseApk.
            return when (BuildKonfig.FLAVOR) {
                "releaseRuStore" -> Flavor.releaseRuStore
                "releaseAppGallery" -> Flavor.releaseAppGallery
                else -> Flavor.releaseApk
            }
        }
    val region: String
        get() = "77"
    val deviceId: String
    val deviceType: DeviceType
    val systemLanguage: String
    val OSName: String
        get() = platform.name
    val OSVersion: String
    val versionName: String
    val versionCode: Int
    val screenResolution: String
    val screenWidth: Int
    val marketLink: String
        get() = BuildKonfig.LINK
    val adUnitId: String
        get() = BuildKonfig.AD_UNIT_ID
    val adUnitId2: String
        get() = BuildKonfig.AD_UNIT_ID_2
    val defaultThemeVariant: String
        get() = when (platform) {
            Platform.iOS -> BuildKonfig.THEME_VARIANT_IOS
            Platform.Android -> BuildKonfig.THEME_VARIANT_ANDROID
        }
    val defaultResourceVariant: String
        get() = when (platform) {
            Platform.iOS -> BuildKonfig.VALUES_VARIANT_IOS
            Platform.Android -> BuildKonfig.VALUES_VARIANT_ANDROID
        }
    /**
     * A set velneria.baseUrl system property wins over BuildKonfig.BASE_URL; the getter runs on
     * every read, so a property set later still applies.
     */
    val baseURL: String
        get() = System.getProperty("velneria.baseUrl", BuildKonfig.BASE_URL)
    val baseURLV2: String
        get() = System.getProperty("velneria.baseUrlV2", BuildKonfig.BASE_URL_V2)
    /**
     * Concatenates with no separator, so baseURL must end in its own slash; a phone gives baseURL
     * followed by iphone_gs.svc, a tablet ipad.svc.
     */
    val apiEndpoint: String
        get() = "${baseURL}${
            when (deviceType) {
                DeviceType.Tablet -> "ipad.svc"
                DeviceType.Phone -> "iphone_gs.svc"
            }
        }"
    val userAgent: String
        get() = BuildKonfig.USER_AGENT
    val adFoxOwnerId: Int
        get() = BuildKonfig.ADF_OWNERID
    val adfP1: String
    val adfP1v2: String
    val adfP2: String
        get() = BuildKonfig.ADF_P2
    val adfP2v2: String
        get() = BuildKonfig.ADF_P2_2
    val adfPt: String
        get() = BuildKonfig.ADF_PT
    val defaultLanguage: String
        get() = BuildKonfig.DEFAULT_LANGUAGE
    val appMetricaApikey: String
        get() = BuildKonfig.APP_METRICA_API_KEY
    val dorraRaTms: String
        get() = BuildKonfig.DORRARA_TMS
    val dorraRaCid: String
        get() = BuildKonfig.DORRARA_CID
    val dorraRaUidc: Int
        get() = BuildKonfig.DORRARA_UIDC
    val dorraRaIdc: Int
        get() = BuildKonfig.DORRARA_IDC
}
