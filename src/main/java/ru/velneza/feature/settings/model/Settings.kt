/*
 * Serializable settings model holding URLs, tag types and extra CSS, script and SVG content, all
 * nullable without defaults.
 */
package ru.velneza.feature.settings.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The feed URL uses the serialized key newslineUrl instead of the property name feedUrl.
 */
@Serializable
data class Settings(
    @SerialName("newslineUrl")
    val feedUrl: String?,
    val tagTypes: List<TagType>?,
    val feedbackUrl: String?,
    val legalInformationUrl: String?,
    val extracss: List<String>?,
    val extrajs: List<Script>?,
    val extrasvg: String?
)
