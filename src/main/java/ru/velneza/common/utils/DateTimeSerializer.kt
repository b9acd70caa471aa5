/*
 * Converts klock DateTimeTz values to and from ISO-8601 text through java.time, keeping both the
 * instant and the UTC offset.
 */
package ru.velneza.common.utils

import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeTz
import com.soywiz.klock.seconds
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * ISO-8601 text, e.g. "2024-05-17T14:30:00+03:00"; without an offset the time is taken as UTC.
 */
object DateTimeSerializer : KSerializer<DateTimeTz> {
    override val descriptor = PrimitiveSerialDescriptor("DateTimeTz", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): DateTimeTz {
        val text = decoder.decodeString()
        // Text with an offset parses directly; when that fails it is read as a local date-time
        // pinned to UTC, so "2024-05-17T14:30:00" becomes 14:30Z, and text that fits neither form
        // throws.
        val time = runCatching { OffsetDateTime.parse(text) }
            .getOrElse { LocalDateTime.parse(text).atOffset(ZoneOffset.UTC) }
        return DateTime.fromUnix(time.toInstant().toEpochMilli()).toOffset(time.offset.totalSeconds.seconds)
    }

    override fun serialize(encoder: Encoder, value: DateTimeTz) {
        // klock keeps the offset in minutes and java.time in seconds: +03:00 is 180 minutes, so
        // 10800 seconds.
        val offset = ZoneOffset.ofTotalSeconds(value.offset.totalMinutesInt * 60)
        encoder.encodeString(OffsetDateTime.ofInstant(Instant.ofEpochMilli(value.utc.unixMillisLong), offset).toString())
    }
}
