/*
 * Loads the rubric menu once from NodesRepository and caches it together with a Node list built
 * from it. getAllNodes and getRubrics share that cache, so whichever runs first does the only
 * fetch. The subscribe checks read tag types from SettingsService or filter by type string.
 */
package ru.velneza.feature.nodes.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velneza.feature.nodes.model.Node
import ru.velneza.feature.nodes.model.Rubric
import ru.velneza.feature.nodes.network.NodesRepository
import ru.velneza.feature.settings.model.TagType
import ru.velneza.feature.settings.service.SettingsService

class NodesServiceImpl : KoinComponent, NodesService {
    /**
     * Either getAllNodes or getMenu sets menu and nodes together, so both stay in step. An empty
     * result is cached as well, because only null triggers a fetch.
     */
    private var menu: List<Rubric>? = null
    private var nodes: MutableList<Node>? = null
    private val scope = CoroutineScope(Dispatchers.Default)
    private val nodesRepo: NodesRepository by inject()
    private val settings: SettingsService by inject()

    override suspend fun getAllNodes(): List<Node> = nodes ?: nodesRepo.getNodes().let { menu ->
        this.menu = menu
        menu.map { Node(it) }.also { nodes = it.toMutableList() }
    }

    private suspend fun getMenu() = menu ?: nodesRepo.getNodes().also { menu ->
        this.menu = menu
        nodes = menu.map { Node(it) }.toMutableList()
    }

    /**
     * Skips the first rubric of the menu. For example, five rubrics yield four, and an empty menu
     * yields an empty list.
     */
    override suspend fun getRubrics() = getMenu().drop(1)

    override suspend fun canSubscribe(type: Int): Boolean {
        val types = settings.getTagsTypes() ?: return false
        // Returns false when settings have no tag types. Otherwise, types named Publishing or
        // Issue never match.
        return types.filter { (it.name != "Publishing") and (it.name != "Issue") }.any { it.id == type }
    }


    /**
     * A null input returns null. Otherwise only nodes whose typeString is Theme or Author are
     * kept.
     */
    override suspend fun canSubscribe(nodes: List<Node>?) = nodes?.filter {
        it.typeString == "Theme" || it.typeString == "Author"
    }
}
