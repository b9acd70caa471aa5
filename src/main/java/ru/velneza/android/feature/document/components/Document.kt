/*
 * Renders a document screen in Compose: a metadata row, a crumb tag and advToken label, the title,
 * the subtitle, an HTML description in a TextView, a photo or gallery, and the full HTML text in a
 * WebView. Skeleton placeholder lines sit over the WebView until it reports a measured height.
 * Link taps from the description and from the WebView go through the same regex: matching URLs go
 * to viewModel.onLinkClick, and all others go to an ACTION_VIEW intent. The webviewHeight and
 * placeholderHeight state, updated from onGloballyPositioned, drives both the placeholder row
 * count and the placeholder column heights. handleUrlClicks swaps a TextView's URLSpans for
 * ClickableSpans that report the URL to a callback.
 */
package ru.velneza.android.feature.document.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebContent
import com.google.accompanist.web.WebView as AccompanistWebView
import com.google.accompanist.web.WebViewState
import org.koin.androidx.compose.get
import ru.velneza.android.R
import ru.velneza.android.di.StatefulViewModelWrapper
import ru.velneza.common.config.ConfigService
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.model.DocumentModel
import ru.velneza.feature.document.state.DocumentState
import ru.velneza.feature.document.viewModel.DocumentViewModel

/**
 * Every section null-checks document, so a null document draws only the empty row and tag column.
 * Because its text is then null, it also returns before the WebView block. onExpandGallery is
 * invoked only from the multi-photo Gallery, never from the single Photo.
 */
@Composable
fun Document(
    modifier: Modifier = Modifier,
    viewModelWrapper: StatefulViewModelWrapper<DocumentViewModel, DocumentState>,
    document: DocumentModel?,
    res: ResourcesService = get(),
    configService: ConfigService = get(),
    onExpandGallery: (index: Int) -> Unit
) {
    val ctx = LocalContext.current
    // A missing document or text becomes an empty string, so a WebViewState is always built, even
    // though the WebView itself is skipped for blank text further down.
    val html = document?.document?.text ?: ""
    // The HTML is loaded as data with a fixed base URL, so relative links inside the text resolve
    // against that host.
    val source = WebContent.Data(html, "https://www.newsportal.example/", mimeType = "text/html")
    // The state is keyed on source, so a different html string creates a fresh WebViewState and
    // reloads, while an equal source keeps the existing state across recompositions.
    val state = remember(source) { WebViewState(source) }
    // webviewHeight uses plain remember and restarts at 0 when recreated. placeholderHeight is
    // saveable, so a height measured earlier survives configuration changes and sizes the
    // placeholders straight away.
    var webviewHeight by remember { mutableStateOf(0) }
    var placeholderHeight by rememberSaveable { mutableStateOf(0) }
    // This is the number of placeholder rows per column, from the saved height divided by one row
    // plus its gap, then split into three columns. With placeholderHeight 900, height 20 and inset
    // 10: 900 / 30 = 30 rows, and 30 / 3 = 10.
    val linesNumber =
        (placeholderHeight / (res.getInt("document_screen.column.web_view.placeholder.modifier.height") +
                res.getInt("document_screen.column.web_view.placeholder.modifier.inset"))) / 3
    // The client is created only once, so it keeps the ctx and viewModelWrapper captured on the
    // first composition.
    val webClient = remember {
        object : AccompanistWebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gives the string "null" here, because toString is called on the
                // nullable Uri.
                val url = request?.url.toString()
                // containsMatchIn looks anywhere in the URL for the host, a slash, lowercase
                // letters, a slash and digits, so a URL such as host/news/123?ref=x also matches.
                val regex = Regex("newsportal[.]example/[a-z]+/\\d+")
                if (regex.containsMatchIn(url)) viewModelWrapper.viewModel.onLinkClick(url)
                else try {
                    // Non-matching URLs are handed to whichever app handles ACTION_VIEW. If none
                    // exists, the exception is caught and the tap does nothing.
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, request?.url))
                } catch (e: ActivityNotFoundException) {
                }
                // Returning true for every URL means the WebView never navigates itself, so the
                // loaded document always stays on screen.
                return true
            }
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The metadata row shows each item only when its own value exists, so any of the three
        // groups can be absent on its own.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank dateTime draws nothing rather than an empty Text.
            document?.dateTime?.let {
                if (it.isNotBlank()) Text(
                    text = it,
                    style = res.getTextStyle("document_screen.column.row.date")
                )
            }
            // A non-null hitsCount adds a separator, the views icon and the count. The separator
            // is a single space whose dot look comes from its padding and style.
            document?.document?.hitsCount?.let {
                Text(
                    text = " ",
                    modifier = Modifier.padding(
                        horizontal = res.getDimen(
                            "document_screen.column.row.dot.modifier.padding_horizontal"
                        )
                    ),
                    style = res.getTextStyle("document_screen.column.row.dot")
                )
                Icon(
                    painter = painterResource(id = R.drawable.ic_views),
                    contentDescription = "ic_views",
                    modifier = Modifier
                        .padding(
                            end = res.getDimen(
                                "document_screen.column.row.icon_views.modifier.padding_end"
                            )
                        )
                        .width(
                            res.getDimen(
                                "document_screen.column.row.icon_views.modifier.width"
                            )
                        )
                        .height(
                            res.getDimen(
                                "document_screen.column.row.icon_views.modifier.height"
                            )
                        ),
                    tint = res.getColor("document_screen.column.row.icon_views")
                )
                Text(
                    text = it.toString(),
                    style = res.getTextStyle(
                        "document_screen.column.row.views"
                    )
                )
            }
            // readTime is shown with a localized suffix string from res appended after a space.
            document?.document?.let { doc ->
                doc.readTime?.let {
                    Text(
                        text = " ",
                        modifier = Modifier.padding(
                            horizontal = res.getDimen(
                                "document_screen.column.row.dot.modifier.padding_horizontal"
                            )
                        ),
                        style = res.getTextStyle("document_screen.column.row.dot")
                    )
                    Icon(
                        painter = painterResource(id = R.drawable.ic_time),
                        contentDescription = "ic_time",
                        modifier = Modifier
                            .padding(
                                end = res.getDimen(
                                    "document_screen.column.row.icon_read_time.modifier.padding_end"
                                )
                            )
                            .size(
                                res.getDimen(
                                    "document_screen.column.row.icon_read_time.modifier.size"
                                )
                            ),
                        tint = res.getColor(
                            "document_screen.column.row.icon_read_time"
                        )
                    )
                    Text(
                        text = "$it ${res.getString("document_screen.column.row.read_time")}",
                        style = res.getTextStyle(
                            "document_screen.column.row.read_time"
                        )
                    )
                }
            }
        }
        // Holds the crumb tag and the advToken label, with shared bottom and horizontal padding.
        Column(modifier = Modifier
            .padding(
                bottom = res.getDimen("document_screen.column.tag.modifier.padding_bottom")
            )
            .padding(
                horizontal = res.getDimen(
                    "document_screen.column.tag.modifier.padding_horizontal"
                )
            )
        ) {
            // The tag is hidden when the crumb name is null or blank. Its click reads the crumb
            // again from document instead of using the captured crumb, and passes it to
            // onNodeClick.
            document?.document?.crumb?.let { crumb ->
                if (!crumb.name.isNullOrBlank()) Text(
                    text = crumb.name!!,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { viewModelWrapper.viewModel.onNodeClick(document?.document?.crumb!!) },
                    style = res.getTextStyle("document_screen.column.tag")
                )
            }
            // A non-blank advToken is shown with the literal prefix "erid: ".
            document?.document?.advToken?.let {
                if (it.isNotBlank()) Text(
                    text = "erid: ${document?.document?.advToken}",
                    style = res.getTextStyle("document_screen.column.erid")
                )
            }
        }
        // Line height is the style's font size plus an extra value from res, for example 20sp + 6
        // = 26sp. This treats fontSize.value as an sp number.
        document?.document?.title?.let { title ->
            val style = res.getTextStyle("document_screen.column.title")
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottom = res.getDimen(
                            "document_screen.column.title.modifier.padding_bottom"
                        )
                    )
                    .padding(
                        horizontal = res.getDimen(
                            "document_screen.column.title.modifier.padding_horizontal"
                        )
                    ),
                lineHeight = (style.fontSize.value + res.getInt(
                    "document_screen.column.title.modifier.extra_line_height"
                )).sp,
                style = style
            )
        }
        // The subtitle is drawn only when it is non-blank, so null and whitespace-only values both
        // hide it.
        if (document?.document?.subTitle?.isNotBlank() == true) {
            val style = res.getTextStyle("document_screen.column.subtitle")
            Text(
                text = document?.document?.subTitle!!,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = res.getDimen(
                            "document_screen.column.subtitle.modifier.padding_top"
                        )
                    )
                    .padding(
                        horizontal = res.getDimen(
                            "document_screen.column.subtitle.modifier.padding_horizontal"
                        )
                    ),
                lineHeight = (style.fontSize.value + res.getInt(
                    "document_screen.column.subtitle.modifier.extra_line_height"
                )).sp,
                style = style
            )
        }
        // The description is HTML, so it goes through a classic TextView and HtmlCompat. A blank
        // description creates no view.
        document?.document?.description?.let { html ->
            if (html.isNotBlank()) AndroidView(
                factory = { TextView(it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = res.getDimen(
                            "document_screen.column.description.modifier.padding_top"
                        )
                    )
                    .padding(
                        horizontal = res.getDimen(
                            "document_screen.column.description.modifier.padding_horizontal"
                        )
                    ),
                update = {
                    val style = res.getTextStyle(
                        "document_screen.column" + ".description"
                    )
                    it.apply {
                        setTextColor(style.color.toArgb())
                        // The TextView textSize setter takes sp, which matches the sp value taken
                        // from the Compose style.
                        textSize = style.fontSize.value
                        typeface = ctx.resources.getFont(R.font.regular)
                        // Adds 10 px of extra spacing per line, with a multiplier of 1.
                        setLineSpacing(10F, 1.0F)
                        setLinkTextColor(Color(0xFF093AB4).toArgb())
                        // COMPACT mode separates block-level elements with a single newline
                        // instead of blank lines.
                        text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
                        // Without LinkMovementMethod, ClickableSpans in a TextView receive no
                        // taps, and the handler below would never fire.
                        movementMethod = LinkMovementMethod.getInstance()
                        // This has to run after text is assigned, because handleUrlClicks reads
                        // the URLSpans of the current text. It runs again on every update because
                        // the text is replaced each time.
                        handleUrlClicks { url ->
                            if (Regex("newsportal[.]example/[a-z]+/\\d+").containsMatchIn(url)) {
                                viewModelWrapper.viewModel.onLinkClick(url)
                            } else try {
                                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            } catch (e: ActivityNotFoundException) {
                            }
                        }
                    }
                }
            )
        }
        // A single photo goes to Photo, whose expand only tells the view model. Two or more go to
        // Gallery, which reports the tapped index through onExpandGallery before telling the view
        // model.
        val gallery = document?.document?.gallery
        if (!gallery.isNullOrEmpty()) {
            if (gallery.size == 1) Photo(gallery.first(), {
                viewModelWrapper.viewModel.onExpandClick(gallery)
            })
            else Gallery(
                modifier = Modifier.padding(
                    top = res.getDimen("document_screen.column.gallery.modifier.padding_top")
                ),
                photos = gallery,
                onExpandClick = { index ->
                    onExpandGallery(index)
                    viewModelWrapper.viewModel.onExpandClick(gallery)
                }
            )
        }
        // Blank or missing full text skips the WebView and its placeholders entirely.
        if (document?.document?.text.isNullOrBlank()) return@Column
        // The Box stacks the WebView and the placeholder column at top-start, so the placeholders
        // are drawn over the WebView area.
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            AccompanistWebView(
                state = state,
                modifier = Modifier.onGloballyPositioned {
                    // The check reads the previous webviewHeight before updating it, so
                    // placeholderHeight is saved only from a later callback. Trace: height 0 skips
                    // and stores 0. Height 1800 skips because the previous value is 0, then stores
                    // 1800. The next 1800 saves placeholderHeight = 1800.
                    if (webviewHeight > 24) placeholderHeight = it.size.height
                    webviewHeight = it.size.height
                },
                captureBackPresses = false,
                onCreated = {
                    it.settings.javaScriptEnabled = true
                    it.settings.userAgentString = configService.userAgent
                },
                client = webClient
            )
            val localDensity = LocalDensity.current
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                WebViewPlaceholders(
                    modifier = Modifier.run {
                        // Each of the three placeholder columns gets one third of the saved
                        // height, so together they span the previously measured WebView height.
                        // Below 25 px the modifier is left unchanged.
                        if (placeholderHeight > 24) {
                            val heightDp = with(localDensity) { placeholderHeight.toDp() }
                            height(heightDp / 3)
                        } else this
                    },
                    linesCount = if (linesNumber > 3) linesNumber * 3 else null,
                    visible = webviewHeight < 24
                )
            }
        }
    }
}

/**
 * Draws three identical columns of skeleton rows, each with the same modifier. The caller uses
 * this to give each column a third of the target height.
 */
@Composable
fun WebViewPlaceholders(
    modifier: Modifier = Modifier,
    res: ResourcesService = get(),
    linesCount: Int? = null,
    visible: Boolean
) {
    // Null means the default count from res is used. Above 1000 no rows are drawn. Otherwise the
    // total is split across the three columns, so 30 becomes 10 rows per column.
    val linesNumber = when {
        linesCount == null -> null
        linesCount > 1000 -> 0
        else -> linesCount / 3
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The first row is offset by padding_top, and every later row uses the inset as its gap.
        if (visible) repeat(
            linesNumber ?: res.getInt("document_screen.column.web_view.placeholder.modifier.lines_count")
        ) {
            Spacer(
                Modifier
                    .padding(
                        horizontal = res.getDimen(
                            "document_screen.column.web_view.modifier.padding_horizontal"
                        )
                    )
                    .padding(
                        top = when (it) {
                            0 -> res.getDimen(
                                "document_screen.column.web_view.modifier.padding_top"
                            )
                            else -> res.getDimen(
                                "document_screen.column.web_view.placeholder.modifier.inset"
                            )
                        }
                    )
                    .fillMaxWidth()
                    .height(
                        height = res.getDimen(
                            "document_screen.column.web_view.placeholder.modifier.height"
                        )
                    )
                    .placeholder(
                        visible = true,
                        color = res.getColor("document_screen.column.full_text.placeholder"),
                    )
            )
        }
    }
    // Second column, with the same rows and modifier as the first.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (visible) repeat(
            linesNumber ?: res.getInt("document_screen.column.web_view.placeholder.modifier.lines_count")
        ) {
            Spacer(
                Modifier
                    .padding(
                        horizontal = res.getDimen(
                            "document_screen.column.web_view.modifier.padding_horizontal"
                        )
                    )
                    .padding(
                        top = when (it) {
                            0 -> res.getDimen(
                                "document_screen.column.web_view.modifier.padding_top"
                            )
                            else -> res.getDimen(
                                "document_screen.column.web_view.placeholder.modifier.inset"
                            )
                        }
                    )
                    .fillMaxWidth()
                    .height(
                        height = res.getDimen(
                            "document_screen.column.web_view.placeholder.modifier.height"
                        )
                    )
                    .placeholder(
                        visible = true,
                        color = res.getColor("document_screen.column.full_text.placeholder"),
                    )
            )
        }
    }
    // Third column, identical to the other two, which together make up the full placeholder area.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (visible) repeat(
            linesNumber ?: res.getInt("document_screen.column.web_view.placeholder.modifier.lines_count")
        ) {
            Spacer(
                Modifier
                    .padding(
                        horizontal = res.getDimen(
                            "document_screen.column.web_view.modifier.padding_horizontal"
                        )
                    )
                    .padding(
                        top = when (it) {
                            0 -> res.getDimen(
                                "document_screen.column.web_view.modifier.padding_top"
                            )
                            else -> res.getDimen(
                                "document_screen.column.web_view.placeholder.modifier.inset"
                            )
                        }
                    )
                    .fillMaxWidth()
                    .height(
                        height = res.getDimen(
                            "document_screen.column.web_view.placeholder.modifier.height"
                        )
                    )
                    .placeholder(
                        visible = true,
                        color = res.getColor("document_screen.column.full_text.placeholder"),
                    )
            )
        }
    }
}

/**
 * Redirects every URL link in the TextView's current text to onClicked instead of the URLSpan's
 * own click behaviour. With a null callback, links stay styled but a tap does nothing.
 */
fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    // valueOf reuses the text if it is already a SpannableStringBuilder, and otherwise copies it
    // into a new one.
    val spannableString: SpannableStringBuilder = SpannableStringBuilder.valueOf(text)
    val urlSpans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)
    urlSpans.forEach { span ->
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClicked?.invoke(span.url)
            }
        }, spannableString.getSpanStart(span), spannableString.getSpanEnd(span), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // URLSpan is itself a ClickableSpan, so it is removed to leave only the new span over that
        // range.
        spannableString.removeSpan(span)
    }
    // The text has to be set again because the edited builder may be a copy that the TextView does
    // not display yet.
    setText(spannableString)
}
