/*
 * Supplies the Android values for ConfigService, reading device data through the injected
 * Application and build values from BuildKonfig. Every property is a getter, so language, screen
 * size and device type are read again on each access rather than cached.
 */
package ru.velneza.common.config

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.provider.Settings
import com.dorsatix.velneria.BuildKonfig
import com.dorsatix.velneria.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.common.config.model.DeviceType
import ru.velneza.common.config.model.Platform
import ru.velneza.common.storage.PrefService
import java.util.Locale

class ConfigServiceImpl: KoinComponent, ConfigService {

    private val context: Application by inject()
    private val pref: PrefService by inject()

    override val platform: Platform get() = Platform.Android

    @get:SuppressLint("HardwareIds")
    override val deviceId: String get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    override val deviceType: DeviceType
        get() = if (context.resources.getBoolean(R.bool.isTablet)) DeviceType.Tablet else DeviceType.Phone

    override val systemLanguage: String get() = Locale.getDefault().language

    /**
     * Reports the API level as a number string, such as "34", not the release name.
     */
    override val OSVersion: String get() = Build.VERSION.SDK_INT.toString()

    override val versionName: String get() = BuildKonfig.ANDROID_VERSION_NAME

    override val versionCode: Int get() = BuildKonfig.ANDROID_VERSION_CODE

    /**
     * Height comes first, so a portrait screen 1080 wide and 2400 tall gives "2400x1080".
     */
    override val screenResolution: String get() = "${context.resources.displayMetrics.heightPixels}x${context.resources.displayMetrics.widthPixels}"

    override val screenWidth: Int get() = context.resources.displayMetrics.widthPixels

    override val adfP1: String get() = BuildKonfig.ADF_P1
    override val adfP1v2: String get() = BuildKonfig.ADF_P1_2

}
