/*
 * Shows a list of nodes as one clickable run of "#name" tags separated by four spaces, with a
 * rounded background drawn behind each tag. While the text is built, two maps record where each
 * tag starts and ends. After layout, the start offsets and tag lengths are turned into background
 * paths, which are kept in state and painted in drawBehind. A click maps the end of the tapped
 * "node" annotation back to its node and calls onTagClick with the node's type and id, unless that
 * node is the current one.
 */
package ru.velneza.android.feature.nodes.components

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withAnnotation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import org.koin.androidx.compose.get
import ru.velneza.android.feature.view.rect.getBoundingBoxesForRange
import ru.velneza.android.feature.view.rect.inflate
import ru.velneza.common.resources.ResourcesManager
import ru.velneza.common.resources.ResourcesService
import ru.velneza.feature.nodes.model.Node

@OptIn(ExperimentalTextApi::class)
@Composable
fun TagsRow(
    service: ResourcesService = get(),
    manager: ResourcesManager = get(),
    nodeId: Int?,
    nodeType: Int?,
    tags: List<Node>,
    onTagClick: (Int, Int) -> Unit
) {
    // Keyed by the offset just past each tag's text, which equals the end of that tag's annotation
    // and is what onClick looks up.
    val tagsMap = mutableMapOf<Int, Node>()
    // Keyed by each tag's start offset, with the "#name" text as the value; used only to find the
    // character range for each background shape.
    val tagsMapHelper = mutableMapOf<Int, String>()
    val tagsString: AnnotatedString = buildAnnotatedString {
        tags.forEach { node ->
            withAnnotation("node", node.name ?: "") {
                withStyle(
                    SpanStyle(
                        color = when {
                            // The not_enabled colour needs both id and type to match the current
                            // node; a matching id with a different type keeps the enabled colour.
                            nodeId != null && node.id == nodeId -> {
                                if (nodeType != null && node.type == nodeType) {
                                    service.getColor("tag.title.not_enabled")
                                } else {
                                    service.getColor("tag.title.enabled")
                                }
                            }
                            else -> {
                                service.getColor("tag.title.enabled")
                            }
                        }
                    )
                ) {
                    // For tags "a" and "bc": "#a" spans 0 to 2, the spaces bring the length to 6,
                    // and "#bc" spans 6 to 9, so tagsMap has keys 2 and 9 and tagsMapHelper has
                    // keys 0 and 6.
                    val index = length
                    val tag = "#${node.name ?: ""}"
                    append(tag)
                    tagsMap[length] = node
                    tagsMapHelper[index] = tag
                }
            }
            // The separator is outside the annotation and the style, so it gets no tag background.
            append("    ")
        }
    }

    // Paths are filled in by onTextLayout; writing the state makes drawBehind redraw with the new
    // shapes.
    var paths = remember { mutableStateOf<List<Path>>(listOf()) }

    ClickableText(
        text = tagsString,
        modifier = Modifier
            .drawBehind {
                paths.value.forEach { path ->
                    drawPath(path, service.getColor("tag"), style = Fill)
                }
            },
        style = service
            .getTextStyle("tag.title")
            .copy(lineHeight = 22.sp),
        onTextLayout = { layoutResult ->
            paths.value = tagsMapHelper.map { tagGroup ->

                val tag = tagGroup.value
                val path = Path()
                val r = 12.0f
                val rc = CornerRadius(r, r)

                val boxes = layoutResult.getBoundingBoxesForRange(
                    tagGroup.key,
                    tag.length + tagGroup.key
                )
                // Only the outer corners are rounded: the first box gets the left corners and the
                // last box gets the right ones, so a tag wrapped over two lines reads as one
                // shape, and a tag on a single line gets all four corners.
                boxes.forEachIndexed { index, rect ->

                    val topStart = if (index == 0) rc else CornerRadius.Zero
                    val topEnd = if (index == boxes.lastIndex) rc else CornerRadius.Zero

                    path.addRoundRect(
                        RoundRect(
                            rect.inflate(-6.0f, 8.0f),
                            topLeft = topStart,
                            topRight = topEnd,
                            bottomRight = topEnd,
                            bottomLeft = topStart
                        )
                    )
                }

                return@map path
            }
        },
        onClick = { offset ->
            val range = tagsString.getStringAnnotations("node", offset, offset).firstOrNull()
            if (range != null) {
                // range.end matches the key stored in tagsMap because the annotation covers only
                // the "#name" text.
                val node = tagsMap[range.end]
                if (node != null) {
                    if (
                        nodeId != null &&
                        node.id == nodeId &&
                        nodeType != null &&
                        node.type == nodeType
                    ) {
                        // the currently selected tag is not clickable
                    } else {
                        onTagClick(node.type, node.id)
                    }
                }
            }
        }
    )
}
