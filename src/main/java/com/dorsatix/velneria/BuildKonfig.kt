/*
 * Fixed build settings kept as read-only properties of a singleton object, so any code reads them
 * as BuildKonfig.NAME without creating anything. The values cover request identity, analytics and
 * ad keys, per-platform variants, the default language, the server endpoints and the app version.
 */
package com.dorsatix.velneria

object BuildKonfig {
    /**
     * A desktop browser string with the app name appended; its trailing version matches
     * ANDROID_VERSION_NAME, so both need changing together.
     */
    val USER_AGENT: String =
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/110.0.0.0 Safari/537.36 NewsApp/5.1.0"
    val AUTH_CONST: String = "AUTH_CONST_PLACEHOLDER"
    /**
     * Variant names come in pairs, one for each platform, so a change to one platform leaves the
     * other untouched.
     */
    val VALUES_VARIANT_ANDROID: String = "default_variant_ANDROID"
    val VALUES_VARIANT_IOS: String = "default_variant_IOS"
    val THEME_VARIANT_ANDROID: String = "light_theme_ANDROID"
    val THEME_VARIANT_IOS: String = "light_theme_IOS"
    val DEFAULT_LANGUAGE: String = "ru"
    val DORRARA_CID: String = "DORRARA_ACCOUNT_PLACEHOLDER"
    val DORRARA_TMS: String = "DORRARA_ACCOUNT_PLACEHOLDER"
    val DORRARA_IDC: Int = 155
    val DORRARA_UIDC: Int = 1
    val APP_METRICA_API_KEY: String = "APP_METRICA_API_KEY_PLACEHOLDER"
    val AD_UNIT_ID: String = "AD_UNIT_ID_PLACEHOLDER"
    val AD_UNIT_ID_2: String = "AD_UNIT_ID_2_PLACEHOLDER"
    val ADF_OWNERID: Int = 1092
    val ADF_P2: String = "ADF_P2_PLACEHOLDER"
    val ADF_P2_2: String = "ADF_P2_2_PLACEHOLDER"
    val ADF_PT: String = "b"
    val FLAVOR: String = "releaseApk"
    val LINK: String = ""
    /**
     * Both base endpoints end with a slash, so relative paths can be appended directly.
     */
    val BASE_URL: String = "https://feeds.newsapp.example/services/"
    val BASE_URL_V2: String = "https://feeds.newsapp.example/mobileapi/"
    /**
     * The integer build number, which goes with the human-readable name on the next line.
     */
    val ANDROID_VERSION_CODE: Int = 271
    val ANDROID_VERSION_NAME: String = "5.1.0"
    val ADF_P1: String = "ADF_P1_PLACEHOLDER"
    val ADF_P1_2: String = "ADF_P1_2_PLACEHOLDER"
}
