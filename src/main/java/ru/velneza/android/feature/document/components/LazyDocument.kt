/*
 * Renders one document card: a divider, an optional date, a cover image sized from the screen
 * width, an optional title and subtitle, a one-line description preview and a tappable button
 * showing the read time. Every dimension, color, text style and label is looked up by a dotted
 * path from ResourcesService. The card keeps no state of its own, and its only way out to the
 * caller is onDocClick, which runs when the button row is tapped.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformParagraphStyle
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import org.koin.core.context.GlobalContext
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.model.ShortDocumentModel

/**
 * The service default is resolved from Koin's root scope when the function is called, so Koin must
 * be started before the first composition. The image height takes the full screen width minus
 * twice the horizontal padding, then scales it by 10/16. For example, a 360 dp screen with 16 dp
 * padding gives (360 - 32) / 16 * 10 = 205 dp.
 */
@Composable
fun LazyDocument(
    service: ResourcesService = GlobalContext.get().scopeRegistry.rootScope.get(),
    document: ShortDocumentModel,
    onDocClick: () -> Unit
) {
    // Image height follows a 16:10 ratio of the content width
    val imageHeight = (LocalConfiguration
        .current
        .screenWidthDp
        .toFloat() - (service.getDimen(
        path = "document_screen.column.lazy_doc.column.modifier.padding_horizontal"
    ).value * 2)) / 16 * 10

    // The horizontal padding uses the same resource path as the height calculation, so the width
    // the image fills matches the width the ratio was computed from.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = service.getDimen(path = "document_screen.column.lazy_doc.column.modifier.padding_horizontal"))
            .padding(top = service.getDimen(path = "document_screen.column.lazy_doc.column.modifier.padding_top")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The divider sits at the top of every card and separates it from the content above.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = service.getDimen("document_screen.column.lazy_doc.column.divider.modifier.padding_bottom"))
        )

        // Only null hides the date. An empty string still produces a Text with the date style. The
        // elvis fallback keeps the argument typed as a non-null String.
        if(document.dateTime != null){
            Text(
                text = document.dateTime ?: "" ,
                style = service.getTextStyle("document_screen.column.lazy_doc.column.date")
            )
        }


        // Coil loads imgSrc asynchronously. Padding is applied before height and clip, so the top
        // gap stays outside the rounded area. FillHeight scales the picture to the fixed height,
        // and its width follows the source's own aspect ratio.
        Image(
            painter = rememberAsyncImagePainter(model = document.document.imgSrc),
            contentDescription = "",
            modifier = Modifier
                .padding(top = service.getDimen("document_screen.column.lazy_doc.column.image.modifier.padding_top"))
                .height(imageHeight.dp)
                .fillMaxWidth()
                .clip(
                    RoundedCornerShape(
                        service.getDimen(
                            path = "document_screen.column.lazy_doc.column.image.modifier.radius"
                        )
                    )
                ),
            contentScale = ContentScale.FillHeight
        )

        // A null, empty or whitespace-only title is skipped. The copy replaces the resource
        // style's platformStyle and lineHeightStyle with their defaults.
        if (!document.document.title.isNullOrBlank())
            Text(
                text = document.document.title ?:"",
                modifier = Modifier
                    .padding(top = service.getDimen("document_screen.column.lazy_doc.column.title.modifier.padding_top")),
                style = service.getTextStyle("document_screen.column.lazy_doc.column.title").copy(
                    platformStyle = PlatformTextStyle(
                        spanStyle = null,
                        paragraphStyle = PlatformParagraphStyle.Default
                    ), lineHeightStyle = LineHeightStyle.Default
                )
            )
        // The subtitle follows the same rule: it appears only when it holds non-whitespace text.
        if (!document.document.subTitle.isNullOrBlank()) Text(
            text = document.document.subTitle ?:"",
            modifier = Modifier
                .padding(top = service.getDimen("document_screen.column.lazy_doc.column.subtitle.modifier.padding_top")),
            style = service.getTextStyle("document_screen.column.lazy_doc.column.subtitle")
        )

        // IntrinsicSize.Max makes this column measure itself at the largest intrinsic height of
        // its children.
        Column(
            modifier = Modifier
                .padding(top = service.getDimen("document_screen.column.lazy_doc.column.box.modifier.padding_top"))
                .height(IntrinsicSize.Max),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The regex removes every run from '<' to the next '>'. For example, "<p>Hi
            // <b>there</b></p>" becomes "Hi there", while entities such as &amp; are left as they
            // are. The text is held to one line and painted with a vertical gradient from color1
            // at the top to color2 at the bottom.
            Text(
                // HTML tags are stripped from the description
                text = document.document.description?.replace(Regex("<[^>]*>"), "") ?:"",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = service.getDimen("document_screen.column.lazy_doc.column.box.modifier.padding_bottom")),
                maxLines = 1,
                style = service.getTextStyle("document_screen.column.lazy_doc.column.box.description")
                    .copy(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                service.getColor("document_screen.column.lazy_doc.column.box.gradient.color1"),
                                service.getColor("document_screen.column.lazy_doc.column.box.gradient.color2")
                            )
                        )
                    )
            )

            // Modifier order matters here. The background comes before clickable, so the ripple
            // draws over the fill. The padding comes last, so it lies inside both the colored area
            // and the touch target.
            Row(
                modifier = Modifier
                    .align(alignment = Alignment.CenterHorizontally)
                    .background(
                        color = service.getColor("document_screen.column.lazy_doc.column.box.gradient.button"),
                        shape = RoundedCornerShape(
                            service.getDimen("document_screen.column.lazy_doc.column.box.gradient.button.border.modifier.radius")
                        )
                    )
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = ripple(),
                        onClick = { onDocClick() }
                    )
                    .fillMaxWidth()
                    .padding(
                        horizontal = service.getDimen("document_screen.column.lazy_doc.column.box.gradient.button.modifier.padding_horizontal"),
                        vertical = service.getDimen("document_screen.column.lazy_doc.column.box.gradient.button.modifier.padding_vertical")
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                // The weights 1 : 1.5 : 1 split the row into 2/7, 3/7 and 2/7. For example, 280 dp
                // becomes 80, 120 and 80 dp. Because the two side parts are equal, the centered
                // label lands in the middle of the button.
                Spacer(Modifier.weight(1f))
                Text(
                    text = service.getString("document_screen.column.lazy_doc.column.box.gradient.button"),
                    modifier = Modifier.weight(1.5f),
                    textAlign = TextAlign.Center,
                    style = service.getTextStyle("document_screen.column.lazy_doc.column.box.gradient.button")
                )
                // The read-time group is pushed to the right end of its 2/7 share, with the icon
                // and text centered vertically.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon's size, end gap and tint all come from the service, not from the
                    // drawable itself.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_read_time),
                        contentDescription = "ic_read_time",
                        modifier = Modifier
                            .padding(end = service.getDimen("document_screen.column.lazy_doc.column.box.gradient.button.icon.modifier.padding_end"))
                            .size(service.getDimen("document_screen.column.lazy_doc.column.box.gradient.button.icon.modifier.size")),
                        tint = service.getColor("document_screen.column.lazy_doc.column.box.gradient.button.icon")
                    )

                    // The read time is interpolated as-is, followed by a space and the unit string
                    // from the service. For example, 5 becomes "5 " followed by the unit text.
                    Text(
                        text = "${document.document.readTime} " + service.getString("document_screen.column.lazy_doc.column.box.gradient.button.read_time"),
                        style = service.getTextStyle("document_screen.column.lazy_doc.column.box.gradient.button.read_time")
                    )
                }

            }
        }

    }
}
