/*
 * Opens a URL by letting the user pick an app. It wraps an ACTION_VIEW intent for the parsed
 * address in a system chooser and starts it from the given context.
 */
package ru.velneza.android.feature.mainNavigation

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenUrlChooser(
    private val context: Context
): suspend (String) -> Unit {
    override suspend fun invoke(url: String) {
        // Uri.parse does not validate the string; it only wraps it for the view intent.
        context.startActivity(
            Intent.createChooser(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                ), ""
            )
        )
    }
}
