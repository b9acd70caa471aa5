/*
 * Renders a search bar as a shadowed row holding a single-line text field, with a leading icon, a
 * placeholder and a mic button drawn around the field through its decoration box. The field edits
 * a local text state seeded from searchString, and every change to that state is reported through
 * onSearchChange from an effect. The IME search action, the clear button and the mic button call
 * the other callbacks directly. Colors, sizes, text styles and the placeholder string are all
 * looked up from ResourcesService by dotted keys under the search_screen.search_top_bar prefix.
 */
package ru.velneza.android.feature.search.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import org.koin.core.context.GlobalContext
import ru.velneza.android.R
import ru.velneza.common.resources.ResourcesService

/**
 * The default res is fetched from the Koin root scope and kept by remember, so recompositions
 * reuse the same instance; callers may pass their own service instead.
 */
@Composable
fun SearchTopBar(
    searchString: String,
    onSearchChange: (String) -> Unit,
    onClearText: () -> Unit,
    onMicClick: () -> Unit,
    onSearchClick: () -> Unit,
    res: ResourcesService = remember { GlobalContext.get().scopeRegistry.rootScope.get() }
) {
    val focusManager = LocalFocusManager.current
    // Built on each composition and handed down through LocalTextSelectionColors below, which is
    // where the text field reads its selection handle and highlight colors.
    val textSelectionColors = TextSelectionColors(
        handleColor = res.getColor("search_screen.search_top_bar.text_field.text_selection.handle"),
        backgroundColor = res.getColor("search_screen.search_top_bar.text_field.text_selection.background")
    )

    // The field keeps its own text, seeded from searchString and seeded again whenever the caller
    // passes a different searchString.
    val textValue = remember(searchString) { mutableStateOf(searchString) }
    // Keyed on the text itself, the effect restarts only when the string changes. So
    // onSearchChange also fires once with the seed on first composition, and not again when the
    // caller passes back an equal searchString.
    LaunchedEffect(textValue.value) { onSearchChange(textValue.value) }

    // Prefix for most resource keys below; the cursor color key spells the same prefix out in
    // full.
    val path = "search_screen.search_top_bar"
    CompositionLocalProvider(LocalTextSelectionColors provides textSelectionColors) {
        // Modifier order matters: the paddings come first, so height and shadow cover only the
        // inner area. With a top padding of 8dp and a height of 48dp, the bar takes 56dp
        // vertically and the shadow starts 8dp down.
        Row(
            modifier = Modifier
                .padding(horizontal = res.getDimen("$path.modifier.padding_horizontal"))
                .padding(top = res.getDimen("$path.modifier.padding_vertical"))
                .height(res.getDimen("$path.text_field.modifier.height"))
                .fillMaxWidth()
                .shadow(elevation = 2.dp, shape = RoundedCornerShape(8.dp))
        ) {
            // The IME action is Search; pressing it clears focus first and then calls
            // onSearchClick, so the field is no longer focused when the search runs.
            BasicTextField(
                value = textValue.value,
                onValueChange = { textValue.value = it },

                modifier = Modifier
                    .fillMaxSize()
                    .background(res.getColor("$path.text_field")),

                textStyle = res.getTextStyle("$path.text_field"),

                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    focusManager.clearFocus()
                    onSearchClick()
                }),

                singleLine = true,
                cursorBrush = SolidColor(res.getColor("search_screen.search_top_bar.text_field.text_selection.cursor")),

                decorationBox = { innerTextField ->
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = res.getDimen("$path.text_field.modifier.padding_horizontal"))
                            .padding(vertical = res.getDimen("$path.text_field.modifier.padding_vertical"))
                            .background(res.getColor("$path.text_field")),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The clear-or-search choice follows the caller's searchString rather than
                        // the local textValue, so it switches only once the caller passes the new
                        // text back.
                        if (searchString.isNotEmpty()) {
                            // Clearing empties the local text, which restarts the effect above and
                            // sends "" through onSearchChange, and it also calls onClearText.
                            IconButton(
                                onClick = {
                                    textValue.value = ""
                                    onClearText()
                                },
                                modifier = Modifier.size(res.getDimen("$path.text_field.leading_icon.modifier.size"))
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_close),
                                    contentDescription = "ic_close",
                                    modifier = Modifier.fillMaxSize(),
                                    tint = res.getColor("$path.text_field.leading_icon")
                                )
                            }
                        } else {
                            // Sized with the same dimen as the clear button, so swapping between
                            // the two leaves the text area in the same place.
                            Icon(
                                painter = painterResource(id = R.drawable.ic_search),
                                contentDescription = "ic_search",
                                modifier = Modifier.size(res.getDimen("$path.text_field.leading_icon.modifier.size")),
                                tint = res.getColor("$path.text_field.leading_icon")
                            )
                        }

                        // weight(1f) gives this box all width left between the leading icon and
                        // the mic button, which SpaceBetween pushes to the two ends.
                        Box(
                            modifier = Modifier
                                .padding(
                                    start = res.getDimen("$path.text_field.placeholder.modifier.padding_start"),
                                    end = res.getDimen("$path.text_field.placeholder.modifier.padding_end")
                                )
                                .weight(1f)
                        ) {
                            // The placeholder and the inner field are stacked in the same Box, so
                            // the placeholder sits where the text starts; like the leading icon,
                            // it is driven by searchString, not by textValue.
                            if (searchString.isEmpty()) {
                                Text(
                                    text = res.getString("$path.text_field.placeholder"),
                                    style = res.getTextStyle("$path.text_field.placeholder")
                                )
                            }
                            innerTextField()
                        }

                        // onMicClick is passed straight through; only the button's size is set,
                        // and the icon inside keeps its default size within it.
                        IconButton(
                            onClick = onMicClick,
                            modifier = Modifier.size(res.getDimen("$path.text_field.mic_icon.modifier.size"))
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_mic),
                                contentDescription = "ic_mic",
                                tint = res.getColor("$path.text_field.mic_icon")
                            )
                        }
                    }
                }
            )
        }
    }
}
