/*
 * Three composables show a Yandex Mobile Ads banner or native ad, with a clickable text link in
 * its place whenever isVisible is false. Each keeps a remembered isVisible flag that the first
 * callback handed to AdfoxService sets to true and the second sets back to false, so the shown
 * branch follows whatever AdfoxService reports. AdView builds its banner through AdfoxService,
 * while the two native variants create a NativeBannerView themselves and ask AdfoxService to load
 * into it from a LaunchedEffect. Sizes, colours, radii, text and the link all come from
 * ResourcesService keys.
 */
package ru.velneza.android.feature.view

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.nativeads.template.NativeBannerView
import org.koin.androidx.compose.get
import ru.velneza.common.ad.AdfoxService
import ru.velneza.common.resources.ResourcesService

/**
 * Default height and width are read from ResourcesService at call time, using the res parameter
 * declared before them.
 */
@Composable
fun AdView(
    modifier: Modifier = Modifier,
    adfoxService: AdfoxService = get(),
    res: ResourcesService = get(),
    puids: List<String>,
    height: Int = res.getInt("ad_view.modifier.height"),
    width: Int = res.getInt("ad_view.modifier.width"),
    onLinkClick: ((String) -> Unit)? = null
) {
    // Starts false, so the text link is what appears until AdfoxService invokes the first
    // callback.
    var isVisible by remember {
        mutableStateOf(false)
    }
    val context = LocalContext.current
    // remember has no keys, so the banner is built once per composition with the width, height and
    // puids of the first call; later changes to those arguments do not rebuild it.
    val banner: BannerAdView = remember {
        adfoxService.createAdFlexBanner(width, height, puids, { isVisible = true }, { isVisible = false })
    }
    Box(
        modifier = modifier
            .height(height.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // AndroidView only receives the banner while isVisible is true; if the second callback
        // fires, the view leaves the tree and the link returns.
        if(isVisible) {
            // clip comes after background and border, which already draw with the same rounded
            // shape, so it rounds only the banner content drawn inside.
            AndroidView(
                factory = { banner },
                modifier = Modifier
                    .size(width.dp, height = height.dp)
                    .align(Alignment.Center)
                    .background(
                        color = res.getColor("ad_view"),
                        shape = RoundedCornerShape(res.getDimen("ad_view.modifier.radius"))
                    )
                    .border(
                        width = 0.3.dp,
                        color = res.getColor("ad_view"),
                        shape = RoundedCornerShape(res.getDimen("ad_view.modifier.radius"))
                    )
                    .clip(RoundedCornerShape(res.getDimen("ad_view.modifier.radius")))
            )
        } else {
            // Until the ad is loaded, a clickable link is shown in its place
            Text(
                text = res.getString("ad_view") + " " + res.getString("ad_view.link"),
                modifier = Modifier
                    .align(Alignment.Center)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null
                    ) {
                        if(onLinkClick == null) {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://${res.getString("ad_view.link")}")
                                )
                            )
                        } else {
                            onLinkClick(res.getString("ad_view.link"))
                        }
                    },
                style = res.getTextStyle("ad_view")
            )
        }
    }
}

/**
 * Uses the native_ad_view.* keys for its own size and radius, but reuses the ad_view text, link
 * and style for the fallback link.
 */
@Composable
fun NativeAdView(
    modifier: Modifier = Modifier,
    adfoxService: AdfoxService = get(),
    res: ResourcesService = get(),
    puids: List<String>,
    height: Int = res.getInt("native_ad_view.modifier.height"),
    width: Int = res.getInt("native_ad_view.modifier.width"),
    onLinkClick: ((String) -> Unit)? = null
) {
    var isVisible by remember {
        mutableStateOf(false)
    }
    val context = LocalContext.current
    // The view is created eagerly and kept for the life of the composition, so the ad loader
    // always works on the same instance that AndroidView later shows.
    val nativeAdView = remember {
        NativeBannerView(context)
    }
    // The key is the remembered view, which never changes, so loading runs once when the
    // composable enters composition; a new puids list does not trigger a reload.
    LaunchedEffect(nativeAdView) {
        adfoxService.loadNativeAd(nativeAdView, puids, { isVisible = true }, { isVisible = false })
    }
    // The white rounded background sits on the outer Box, so it shows behind both the ad and the
    // fallback text.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height.dp)
            .width(width.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(res.getDimen("native_ad_view.modifier.radius"))
            )
            .clip(RoundedCornerShape(res.getDimen("native_ad_view.modifier.radius"))),
        contentAlignment = Alignment.Center
    ) {
        // The native view is not sized here beyond full width; its height comes from the outer
        // Box's fixed height.
        if(isVisible) {
            AndroidView(
                factory = { nativeAdView },
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(res.getDimen("native_ad_view.modifier.radius")))
            )
        } else {
            // Until the ad is loaded, a clickable link is shown in its place
            Text(
                text = res.getString("ad_view") + " " + res.getString("ad_view.link"),
                modifier = Modifier
                    .align(Alignment.Center)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null
                    ) {
                        if(onLinkClick == null) {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://${res.getString("ad_view.link")}")
                                )
                            )
                        } else {
                            onLinkClick(res.getString("ad_view.link"))
                        }
                    },
                style = res.getTextStyle("ad_view")
            )
        }
    }
}

/**
 * Takes no size parameters, so the ad's own measured height decides the layout.
 */
@Composable
fun DocumentNativeAdView(
    modifier: Modifier = Modifier,
    adfoxService: AdfoxService = get(),
    res: ResourcesService = get(),
    puids: List<String>,
    onLinkClick: ((String) -> Unit)? = null
) {
    var isVisible by remember {
        mutableStateOf(false)
    }
    val context = LocalContext.current
    val nativeAdView = remember {
        NativeBannerView(context)
    }
    LaunchedEffect(nativeAdView) {
        // Same one-time load as in NativeAdView, keyed on the remembered view.
        adfoxService.loadNativeAd(nativeAdView, puids, { isVisible = true }, { isVisible = false })
    }
    // wrapContentHeight lets the Box grow to the native ad or shrink to the text line, unlike the
    // fixed heights of the other two composables.
    Box(
        modifier = modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        if(isVisible) {
            // Clips with the ad_view radius key rather than the native_ad_view one used by
            // NativeAdView.
            AndroidView(
                factory = { nativeAdView },
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(res.getDimen("ad_view.modifier.radius")))
            )
        } else {
            // Until the ad is loaded, a clickable link is shown in its place
            Text(
                text = res.getString("ad_view") + " " + res.getString("ad_view.link"),
                modifier = Modifier
                    .align(Alignment.Center)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null
                    ) {
                        if(onLinkClick == null) {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://${res.getString("ad_view.link")}")
                                )
                            )
                        } else {
                            onLinkClick(res.getString("ad_view.link"))
                        }
                    },
                style = res.getTextStyle("ad_view")
            )
        }
    }
}
