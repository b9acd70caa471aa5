package ru.velneza.common.utils

import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeTz
import com.soywiz.klock.days
import com.soywiz.krypto.Hash

/**
 * The name's extension, else jpg for an image and mp4 for a video.
 */
fun getFileExtension(isImage: Boolean, name: String): String =
    name.substringAfterLast('.', "").ifEmpty { if (isImage) "jpg" else "mp4" }

private fun DateTimeTz.localDate() = utc.local.local.date

fun DateTimeTz.isToday(): Boolean = localDate() == DateTime.now().local.local.date

fun DateTimeTz.isYesterday(): Boolean = localDate() == (DateTime.now() - 1.days).local.local.date

/**
 * "AARRGGBB" to "RRGGBBAA", the order CSS reads.
 */
fun moveFirstToLast(s: String): String = s.drop(2) + s.take(2)

fun Hash.toHex(): String = hex.lowercase()
