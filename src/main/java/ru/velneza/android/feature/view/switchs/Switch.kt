/*
 * Wraps the Material Switch, taking its track and thumb colours from ResourcesService under a key
 * prefix, so callers choose a colour set by passing a different path.
 */
package ru.velneza.android.feature.view.switchs

import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.koin.androidx.compose.get
import ru.velneza.common.resources.ResourcesService

@Composable
fun DefaultSwitch(
    checked: Boolean,
    modifier: Modifier = Modifier,
    path: String = "switch_with_title.switch",
    res: ResourcesService = get(),
    onClick: ((Boolean) -> Unit) = {},
) {
    Switch(
        checked = checked,
        onCheckedChange = { onClick(it) },
        modifier = modifier,
        colors = SwitchDefaults.colors(
            checkedTrackColor = res.getColor("$path.checked_track"),
            uncheckedTrackColor = res.getColor("$path.unchecked_track"),
            checkedThumbColor = res.getColor("$path.checked_thumb"),
            uncheckedThumbColor = res.getColor("$path.unchecked_thumb"),
        )
    )
}
