package ru.velneza.android.feature.view.switchs

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.koin.androidx.compose.get
import ru.velneza.common.resources.ResourcesService

/**
 * A title and a switch on one row. The title's text style is read at path, the row's minimum
 * height at "$path.modifier.switch_height".
 */
@Composable
fun SwitchWithTitle(
    title: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    path: String = "switch_with_title.title",
    res: ResourcesService = get(),
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = modifier.heightIn(min = res.getDimen("$path.modifier.switch_height")),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, modifier = Modifier.weight(1f), style = res.getTextStyle(path))
        DefaultSwitch(checked = checked, onClick = onCheckedChange)
    }
}
