/*
 * Shows a full-screen error state with an icon, a title, a description and a refresh button
 * stacked in a centred column. Every colour, size, string and text style comes from
 * ResourcesService through dotted string keys that follow the element path, such as
 * "error_layout.title". The composable keeps no state of its own. A refresh tap is handed straight
 * to the caller through onRefreshClick.
 */
package ru.velneza.android.feature.view.layouts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService

/**
 * When no service is passed, the default get() resolves ResourcesService from the Koin container
 * during composition, so Koin must already be started before this screen is shown.
 */
@Composable
fun ErrorLayout(
    service: ResourcesService = get(),
    onRefreshClick: () -> Unit
) {
    // The background modifier comes before verticalScroll, so the colour covers the whole screen
    // and does not move with the content. The scroll lets the column still be reached when it is
    // taller than the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(service.getColor("error_layout"))
            .verticalScroll(rememberScrollState())
        ,
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
            ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Width and height are read from separate keys, so the icon is only square when both
            // keys hold the same value.
            Icon(
                painter = painterResource(R.drawable.ic_error),
                contentDescription = "error",
                modifier = Modifier
                    .width(service.getDimen("error_layout.image.modifier.width"))
                    .height(service.getDimen("error_layout.image.modifier.height")),
                tint = service.getColor("error_layout.image")
            )
            // Each text's top padding is what spaces it away from the element above it, since the
            // column itself adds no gaps.
            Text(
                text = service.getString("error_layout.title"),
                modifier = Modifier.padding(top = service.getDimen("error_layout.title.modifier.padding_top")),
                style = service.getTextStyle("error_layout.title"),
            )
            Text(
                text = service.getString("error_layout.description"),
                modifier = Modifier.padding(top = service.getDimen("error_layout.description.modifier.padding_top")),
                style = service.getTextStyle("error_layout.description"),
            )
            // With zero elevation and a transparent container, only the label is visible as the
            // button.
            Button(
                onClick = onRefreshClick,
                modifier = Modifier
                    .padding(top = service.getDimen("error_layout.refresh_button.modifier.padding_top"))
                ,
                elevation = ButtonDefaults.elevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp
                ),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(Color.Transparent),
                contentPadding = PaddingValues(
                    horizontal = 12.dp,
                    vertical = 8.dp
                )
            ) {
                Text(
                    text = service.getString("error_layout.refresh_button"),
                    style = service.getTextStyle("error_layout.refresh_button")
                )
            }
        }
    }
}
