package ru.velneza.common.utils

import android.content.Context
import android.net.Uri
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object PathUtil : KoinComponent {
    private val context: Context by inject()

    /**
     * The bytes behind a content:// or file:// uri, or null when it can't be opened.
     */
    fun inputByFilepath(uri: String): ByteArray? = runCatching {
        context.contentResolver.openInputStream(Uri.parse(uri))?.use { it.readBytes() }
    }.getOrNull()
}
