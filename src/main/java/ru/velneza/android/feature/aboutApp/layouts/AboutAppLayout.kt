/*
 * Renders an about screen with a centered logo and version line taken from ConfigService, plus a
 * bottom-aligned column of developer branding. Every size, color, text style and string is looked
 * up by key from ResourcesService. A single remembered boolean drives the device-id popup: the
 * version text's click sets it true, and the popup's dismiss and click callbacks set it false,
 * with the click also copying the id to the clipboard and showing a toast. CopiedPopUp keeps no
 * state of its own and only reflects the visible flag it is given.
 */
package ru.velneza.android.feature.aboutApp.layouts

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.koin.core.context.GlobalContext
import ru.velneza.android.R
import ru.velneza.common.config.ConfigService
import ru.velneza.common.resources.ResourcesService

@Composable
fun AboutAppLayout(
    config: ConfigService = remember { GlobalContext.get().scopeRegistry.rootScope.get() },
    res: ResourcesService = remember { GlobalContext.get().scopeRegistry.rootScope.get() }
) {
    // The flag survives recomposition but, being remember rather than rememberSaveable, resets to
    // closed after a configuration change.
    val popupState = remember { mutableStateOf(false) }
    // The Context is read during composition because the onClick lambda runs later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current

    // Each child sets its own align, so the Box's TopStart default is not applied to either column
    // and the two columns overlay independently.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painterResource(id = R.drawable.logo),
                contentDescription = "logo",
                modifier = Modifier.size(res.getDimen("about_app_screen.velneria_logo.modifier.size")),
                tint = res.getColor("about_app_screen.velneria_logo")
            )
            // Tapping the version line reveals the device id popup
            Text(
                text = "${res.getString("about_app_screen.version")} ${config.versionName} (${config.versionCode})",
                modifier = Modifier
                    .padding(top = res.getDimen("about_app_screen.version.modifier.padding"))
                    .clickable(
                        indication = null,
                        interactionSource = MutableInteractionSource()
                    ) {
                        popupState.value = true
                    },
                style = res.getTextStyle("about_app_screen.version")
            )
            // Declared inside the centered column, so the dropdown positions itself relative to
            // that column.
            CopiedPopUp(
                text = config.deviceId,
                visible = popupState.value,
                onDismissRequest = { popupState.value = false },
                onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText(
                            config.deviceId,
                            config.deviceId
                        )
                    )
                    Toast.makeText(
                        context,
                        res.getString("device_id_popup.toast"),
                        Toast.LENGTH_SHORT
                    ).show()
                    popupState.value = false
                }
            )
        }
        // Padding is applied before alignment, so the bottom padding lifts the whole column off
        // the screen's lower edge.
        Column(
            modifier = Modifier
                .padding(bottom = res.getDimen("about_app_screen.column.modifier.padding_bottom"))
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_sebbia),
                contentDescription = "developer_logo",
                modifier = Modifier.size(res.getDimen("about_app_screen.column.sebbia.logo.modifier.size"))
            )
            Text(
                text = res.getString("about_app_screen.column.sebbia"),
                modifier = Modifier.padding(top = res.getDimen("about_app_screen.column.sebbia.modifier.padding_top")),
                style = res.getTextStyle("about_app_screen.column.sebbia")
            )
            Text(
                text = res.getString("about_app_screen.column.sebbia.link"),
                modifier = Modifier.padding(top = res.getDimen("about_app_screen.column.sebbia.link.modifier.padding_top")),
                style = res.getTextStyle("about_app_screen.column.sebbia.link")
            )
        }
    }
}

@Composable
fun CopiedPopUp(
    res: ResourcesService = remember { GlobalContext.get().scopeRegistry.rootScope.get() },
    text: String,
    visible: Boolean,
    onDismissRequest: () -> Unit,
    onClick: () -> Unit
) {
    // Only the surface color is replaced, because DropdownMenu paints its background with surface;
    // all other colors still come from the enclosing theme.
    MaterialTheme(
        colors = MaterialTheme.colors.copy(
            surface = res.getColor("device_id_popup.background")
        )
    ) {
        // Tapping outside or pressing back only calls onDismissRequest; the menu stays expanded
        // until the caller sets visible to false.
        DropdownMenu(
            expanded = visible,
            onDismissRequest = onDismissRequest
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 5.dp)
                    .align(Alignment.CenterHorizontally)
                    .clickable(
                        indication = null,
                        interactionSource = MutableInteractionSource()
                    ) { onClick() },
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = text,
                    color = res.getColor("device_id_popup.content"),
                    style = res.getTextStyle("device_id_popup")
                )
                // The icon's tint uses the same content color key as the text, so the two always
                // match.
                Icon(
                    painter = painterResource(id = R.drawable.ic_copy),
                    contentDescription = "",
                    tint = res.getColor("device_id_popup.content"),
                    modifier = Modifier.size(res.getDimen("device_id_popup.icon.modifier.size"))
                )
            }
        }
    }
}
