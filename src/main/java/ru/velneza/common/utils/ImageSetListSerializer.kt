package ru.velneza.common.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import ru.velneza.feature.document.model.ImageSet

/**
 * An HTML srcset, "url 1200w, url 600w", widest first, so lastOrNull { screen < it.width } picks
 * the smallest image that is still wider than the screen.
 */
object ImageSetListSerializer : KSerializer<List<ImageSet>> {
    override val descriptor = PrimitiveSerialDescriptor("ImageSetList", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): List<ImageSet> =
        decoder.decodeString().split(",").mapNotNull { candidate ->
            val parts = candidate.trim().split(Regex("\\s+"))
            val width = parts.getOrNull(1)?.removeSuffix("w")?.toIntOrNull() ?: return@mapNotNull null
            ImageSet(parts[0], width)
        }.sortedByDescending { it.width }

    override fun serialize(encoder: Encoder, value: List<ImageSet>) =
        encoder.encodeString(value.joinToString(", ") { "${it.url} ${it.width}w" })
}
