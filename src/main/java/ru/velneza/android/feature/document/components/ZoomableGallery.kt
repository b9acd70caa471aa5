/*
 * Shows a full-screen, swipeable photo viewer and a hover tooltip. ZoomableGallery puts one
 * ZoomableImage per page into a HorizontalPager over a themed background. Top and bottom bars fade
 * and slide together whenever a tap on the pager flips one saved flag. The pager state is passed
 * to both bars and drives a callback for each new current page. Tooltip shows white text in a dark
 * dropdown that opens and closes on hover events from a caller-supplied interaction source,
 * flipping a button-enabled flag the opposite way.
 */
package ru.velneza.android.feature.document.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOut
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.DropdownMenu
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.compose.get
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.document.model.Photo

@Composable
fun ZoomableGallery(
    list: List<Photo>?,
    currentPage: Int = 0,
    onDismiss: () -> Boolean,
    service: ResourcesService = get(),
    onImageShown: (Int) -> Unit = {},
) {
    // A null list yields zero pages, and the pager's page-count lambda reads this value.
    val pageCount = list?.size ?: 0

    val pagerState = rememberPagerState(
        initialPage = currentPage,
    ) { pageCount }

    // Saved across configuration changes and starts true, so the bars are visible when the gallery
    // first opens.
    var showDescription by rememberSaveable { mutableStateOf(true) }

    Surface {
        Box(
            modifier = Modifier
                .background(service.getColor("zoomable_gallery"))
                .fillMaxSize(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Captured here because inside the AnimatedVisibility content below, `this` is the
            // animation scope rather than this Box's scope, and the bottom bar needs the Box
            // scope.
            val boxScope = this

            // Used only by the pager's clickable, which has no indication, so a tap toggles the
            // bars without showing a ripple.
            val interactionSource = MutableInteractionSource()

            HorizontalPager(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = { showDescription = !showDescription },
                    ),
                state = pagerState,
                verticalAlignment = Alignment.Top,
            ) { page ->
                Box {
                    // Example of the graphics layer: with currentPage 2 and an offset fraction of
                    // 0.3, page 2 gets pageOffset 0.3, so scale is 0.95 + 0.05 × 0.7 = 0.985 and
                    // alpha is 0.7. Page 3 gets −0.7, which is clamped to 0, so it stays at full
                    // size and full opacity. Only pages at or before the current one shrink and
                    // fade.
                    ZoomableImage(
                        url = list?.get(page)?.url ?: "",
                        service = service,
                        onDismiss = onDismiss,
                        isLocalImage = { false },
                        modifier = Modifier
                            .fillMaxSize()
                            .align(Alignment.Center)
                            .graphicsLayer {
                                // Offset of this page relative to the current scroll position.
                                val pageOffset = (pagerState.currentPage - page) + pagerState.currentPageOffsetFraction

                                // We animate the scaleX + scaleY, between 95% and 100%
                                lerp(
                                    start = 0.95f,
                                    stop = 1f,
                                    fraction = 1f - pageOffset.coerceIn(0f, 1f)
                                ).also { scale ->
                                    scaleX = scale
                                    scaleY = scale
                                }

                                // We animate the alpha, between 0% and 100%
                                alpha = lerp(
                                    start = 1f,
                                    stop = 0f,
                                    fraction = pageOffset.coerceIn(0f, 1f)
                                )
                            }
                    )
                }
            }

            // One duration is shared by both bars so they appear and disappear in step.
            val durationMs = 150

            AnimatedVisibility(
                visible = showDescription,
                modifier = Modifier.align(Alignment.TopCenter),
                enter = fadeIn(tween(durationMs)) + slideInVertically(tween(durationMs)),
                exit = fadeOut(tween(durationMs)) + slideOutVertically(tween(durationMs))
            ) {
                // The returned content is invoked with the AnimatedVisibility scope and receives
                // the same pager state as the bottom bar.
                ZoomableGalleryTopBar(service, onDismiss, 0, pagerState, pageCount)(this)
            }

            // Slides by the bar's full height, so it starts and ends completely below its resting
            // spot. Unlike the top bar, it uses linear easing.
            AnimatedVisibility(
                visible = showDescription,
                enter = fadeIn(tween(durationMs, easing = LinearEasing)) + slideIn(tween(durationMs, easing = LinearEasing), initialOffset = { IntOffset(0, it.height) }),
                exit = fadeOut(tween(durationMs, easing = LinearEasing)) + slideOut(tween(durationMs, easing = LinearEasing), targetOffset = { IntOffset(0, it.height) })
            ) {
                ZoomableGalleryBottomBar(boxScope, service, list, pagerState, pageCount)(this)
            }
        }
    }

    // Keyed on the current page, so the callback runs once with the initial page and again after
    // every page change.
    LaunchedEffect(pagerState.currentPage) {
        onImageShown(pagerState.currentPage)
    }
}

@Composable
fun Tooltip(
    expanded: MutableState<Boolean>,
    clickOutsideToDismiss: Boolean = true,
    isEnabledButton: MutableState<Boolean> = mutableStateOf(false),
    text: String,
    interaction: MutableInteractionSource
) {
    // Only the surface colour is overridden, which darkens the dropdown's background so the white
    // text stays readable.
    MaterialTheme(colors = MaterialTheme.colors.copy(surface = Color.DarkGray)) {
        // Clicking inside the menu sets expanded to true, so it stays open. Whether an outside
        // click closes it depends on clickOutsideToDismiss, while back press always can.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null,
                    onClick = { expanded.value = true }
                ),
            properties = PopupProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = clickOutsideToDismiss,
                excludeFromSystemGesture = true,
            )
        ) {
            Text(
                text = text,
                modifier = Modifier.padding(16.dp),
                color = Color.White,
            )
        }
    }

    // Restarts if a different interaction source is passed. Hover enter opens the tooltip and
    // clears isEnabledButton, hover exit reverses both, and all other interactions are ignored.
    LaunchedEffect(interaction) {
        interaction.interactions.collectLatest {
            if (it is HoverInteraction.Enter) {
                expanded.value = true
                isEnabledButton.value = false
            }

            if (it is HoverInteraction.Exit) {
                expanded.value = false
                isEnabledButton.value = true
            }
        }
    }
}
