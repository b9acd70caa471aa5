// Stands in for the server of v3's business logic (velneria.android.ui.connectivitylayer.BusinessLogic),
// under /v3/: GET /v3/<Model>?<request fields> answers the model's fields as JSON with the Types
// names; an error answers {"technik":{"errors":[{"ID","message"}]}} with its HTTP status. Loads
// stubs/data/v3/content.json once and computes the rubricator, node pages (documents, news),
// documents, search, galleries, videos, audios and subscriptions from it; a publishing's issues (each
// issue a node of its documents, with the issue's header) and the banners per type and rubric.
package stubserver

import kotlinx.serialization.json.*
import java.io.File
import java.time.Instant

internal class V3Data(dir: File, private val base: String) {
    private val data = Json.parseToJsonElement(File(dir, "v3/content.json").readText()).jsonObject
    private val started = Instant.now().epochSecond
    private val rubrics = data.objects("rubrics")
    private val themes = data.objects("themes").map { JsonObject(it + ("template" to JsonPrimitive("documents"))) }
    private val issues = data.objects("issues").sortedBy { it.int("age") }
    private val issueNodes = issues.map { i ->
        buildJsonObject {
            put("id", "issue/${i.int("id")}"); put("name", "№ ${i.str("number")}"); put("template", "documents"); put("publishingId", i.int("publishingId"))
            // under the publishing's rubric
            put("parentId", rubrics.first { it.str("template") == "issues" && it.int("publishingId") == i.int("publishingId") }.str("id"))
        }
    }
    private val banners = data.objects("banners")
    /** The push tokens the app sent (APNToken), oldest first. */
    val tokens = java.util.concurrent.CopyOnWriteArrayList<String>()
    private val nodes = (rubrics + themes + issueNodes).associateBy { it.str("id")!! }
    /** Documents and news, newest first. */
    private val docs = data.objects("documents").sortedWith(compareBy({ it.int("age") }, { -it.int("id")!! }))

    val imageNames: List<String> get() = docs.map { "v3doc${it.int("id")}" } + docs.flatMap { d -> d.objects("photos").map { "v3photo${it.int("id")}" } } +
        issues.map { "v3issue${it.int("id")}" } + "v3subscriptions"

    private fun img(name: String) = JsonPrimitive("${base}img/$name.png")
    private fun date(d: JsonObject) = started - d.int("age")!! * 3600L
    private fun technik(statPage: Int = 0) = buildJsonObject {
        put("serverInfo", buildJsonObject { put("version", "3.0"); put("lastChangeId", "$started"); put("statPage", statPage) })
    }
    private fun statPage(node: String) = (rubrics + themes).indexOfFirst { it.str("id") == node } + 1
    private fun topRubric(id: String): String = nodes[id]?.str("parentId")?.let(::topRubric) ?: id
    private fun under(d: JsonObject, node: String) = node == "main" || d["themes"]?.jsonArray?.any { it.jsonPrimitive.content == node } == true ||
        generateSequence(d.str("rubric")) { nodes[it]?.str("parentId") }.any { it == node } ||
        issueOf(node)?.get("documents")?.jsonArray?.any { it.jsonPrimitive.int == d.int("id") } == true

    /** The issue in the data that holds the document, if any. */
    private fun issueHolding(d: JsonObject) = issues.firstOrNull { i -> i["documents"]?.jsonArray?.any { it.jsonPrimitive.int == d.int("id") } == true }

    /** The issue of an issue node; for a publishing's rubric (template "issues"), its newest issue. */
    private fun issueOf(node: String) = issues.firstOrNull { "issue/${it.int("id")}" == node }
        ?: nodes[node]?.takeIf { it.str("template") == "issues" }?.let { r -> issues.firstOrNull { it.int("publishingId") == r.int("publishingId") } }

    fun reply(model: String, q: Map<String, String>): Pair<Int, JsonElement> = try {
        200 to answer(model, q)
    } catch (e: Status) {
        e.code to buildJsonObject { put("technik", buildJsonObject { put("errors", buildJsonArray { add(buildJsonObject { put("ID", e.code); put("message", e.message) }) }) }) }
    }

    private fun answer(model: String, q: Map<String, String>): JsonObject = when (model) {
        "Init" -> buildJsonObject { put("canContinue", true) }
        "Settings" -> buildJsonObject { put("serverSettings", JsonObject(data["settings"]!!.jsonObject.let { it + ("fmStream" to JsonPrimitive(base + it.str("fmStream"))) })) }
        "Rubricator" -> buildJsonObject { put("nodes", buildJsonObject { put("technik", technik()); put("nodes", JsonArray(rubrics)) }) }
        "Materials", "News" -> buildJsonObject { put("documents", nodePage(q, if (model == "News") "news" else "document", if (model == "News") 10 else 4)) }
        "Document" -> buildJsonObject { put("document", document(doc(q["documentId"]))) }
        "Search" -> buildJsonObject { put("documents", search(q)) }
        "Galleries" -> buildJsonObject { put("galleries", buildJsonObject { put("technik", technik(statPage(q["node"].orEmpty()))); put("galleries", older(docs.filter { it["photos"] != null }.map(::gallery), q, "beforeGalleryId")) }) }
        "Videos" -> buildJsonObject { put("videos", buildJsonObject { put("technik", technik(statPage(q["node"].orEmpty()))); put("videos", older(docs.flatMap(::videos), q, "beforeVideoId")) }) }
        "Gallery" -> buildJsonObject { put("gallery", buildJsonObject { put("technik", technik()); put("gallery", gallery(doc(q["galleryId"]))) }) }
        "OneVideo" -> buildJsonObject { put("video", buildJsonObject { put("technik", technik()); put("video", docs.flatMap(::videos).firstOrNull { it.str("id") == q["videoId"] } ?: throw Status(404, "Видео не найдено")) }) }
        "Audio" -> buildJsonObject { put("audio", buildJsonObject { put("technik", technik()); put("audio", docs.flatMap(::audios).firstOrNull { it.int("id").toString() == q["audioId"] } ?: throw Status(404, "Запись не найдена")) }) }
        "Subscriptions" -> buildJsonObject { put("subscriptions", buildJsonObject { put("subscriptions", data["subscriptions"]!!) }) }
        "Buy" -> throw Status(402, "Оплата не прошла: магазин не подтвердил покупку")
        "Restore" -> buildJsonObject { put("message", "Покупок не найдено") }
        "Publishing" -> buildJsonObject { put("issues", publishing(q)) }
        "Banner" -> banner(q)
        "AdForView" -> adForView(q)
        "APNToken" -> { q["token"]?.let(tokens::add); JsonObject(emptyMap()) }
        "Cancel", "NewsShown", "StatEvent", "DocShown" -> JsonObject(emptyMap())
        else -> throw Status(404, "Нет такой модели: $model")
    }

    /** The radio (/v3/radio/): "streams" lists a stream URL per station, one a line; "<id>.wav" is that station's stream, a second of silence. */
    fun radio(path: String): Pair<String, ByteArray> = if (path == "streams") {
        "text/plain; charset=utf-8" to data.objects("radio").joinToString("") { "${base}v3/radio/${it.str("id")}.wav\n" }.toByteArray()
    } else {
        data.objects("radio").firstOrNull { "${it.str("id")}.wav" == path } ?: throw Status(404, "Нет станции $path")
        val rate = 8000
        "audio/wav" to java.nio.ByteBuffer.allocate(44 + rate).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + rate); put("WAVEfmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
            putInt(rate); putInt(rate); putShort(1); putShort(8); put("data".toByteArray()); putInt(rate)
            repeat(rate) { put(128.toByte()) }
        }.array()
    }

    private fun doc(id: String?) = docs.firstOrNull { it.int("id").toString() == id } ?: throw Status(404, "Документ $id не найден")

    private fun short(d: JsonObject, node: String) = buildJsonObject {
        val id = d.int("id")!!
        put("id", id); put("uniqueId", "$id"); put("type", d.str("type")); put("title", d.str("title")); put("subtitle", d.str("subtitle") ?: "")
        put("description", d.str("description")); issueHolding(d)?.let { put("publishingId", it.int("publishingId")); put("issueNumber", it.str("number")) }
        put("pubDateUnixTime", date(d)); put("url", "${base}v3/doc/$id"); put("nodeId", node)
        if (d["photos"] != null) { put("thumbnail1X1", img("v3doc$id")); put("thumbnail2X1", img("v3doc$id")); put("thumbnail2X2", img("v3doc$id")) }
    }

    /** Tiles of the tablet mosaic, 1-based within the section: a 2x2 lead, then 1x1 cells (2 columns upright, 3 lying). */
    private fun tile(i: Int, columns: Int) = buildJsonObject {
        val (x, y, size) = when {
            i == 0 -> Triple(1, 1, 2)
            columns == 3 && i < 3 -> Triple(3, i, 1)
            else -> (if (columns == 3) i - 3 else i - 1).let { Triple(it % columns + 1, 3 + it / columns, 1) }
        }
        put("x", x); put("y", y); put("width", size); put("height", size)
    }

    /** One page of the node's documents or news older than the "before" document (the newest if none), in one section each but the front page's documents. */
    private fun nodePage(q: Map<String, String>, type: String, size: Int): JsonObject {
        val node = q["nodeID"] ?: throw Status(400, "nodeID is missing")
        nodes[node] ?: throw Status(404, "Рубрика $node не найдена")
        val before = q["beforeDateUnixTime"]?.toLong() ?: 0
        val beforeId = q["beforeDocumentId"]?.toInt() ?: 0
        val older = docs.filter { it.str("type") == type && under(it, node) }
            .filter { before == 0L || date(it) < before || date(it) == before && it.int("id")!! < beforeId }
        val category = { d: JsonObject -> if (node == "main" && type == "document") topRubric(d.str("rubric")!!) else node }
        // The front page's documents: the newest three of each rubric, in sections and not paged.
        val page = if (node == "main" && type == "document") older.takeIf { before == 0L }.orEmpty().groupBy(category).values.flatMap { it.take(3) }
            else older.take(size)
        // Past the last page the node's list ends with an error, which stops the app's paging.
        if (before != 0L && page.isEmpty()) throw Status(404, "Более ранних материалов нет")
        return buildJsonObject {
            put("technik", technik(statPage(node)))
            put("shortDocuments", JsonArray(page.map { d ->
                // the app places a tile within its section, below the tiles of the pages before
                val i = docs.filter { it.str("type") == type && under(it, node) && category(it) == category(d) }.indexOf(d)
                JsonObject(short(d, category(d)) + mapOf("tilePortrait" to tile(i, 2), "tileLandscape" to tile(i, 3)))
            }))
            put("nodes", JsonArray(page.map(category).distinct().map { nodes[it]!! }))
            nodes[node]!!.str("parentId")?.let { put("parentNode", nodes[it]!!) }
            issueOf(node)?.let { i ->
                put("publishingId", i.int("publishingId")); put("issueId", i.int("id")); put("issueNumber", i.str("number"))
                put("issuePrice", i.str("price") ?: ""); put("issuePaymentStatus", if (i["price"] != null) "paid" else "free")
                put("issuePurchaseId", i.str("purchaseId") ?: ""); put("bought", false); put("downloadPercent", -1)
            }
        }
    }

    /** A page of the publishing's issues older than the "before" one (the newest if none), with the subscriptions offered. Nothing is bought: the store sells nothing. */
    private fun publishing(q: Map<String, String>): JsonObject {
        val node = q["nodeID"] ?: throw Status(400, "nodeID is missing")
        val publishing = node.removePrefix("publishing/").toIntOrNull() ?: nodes[node]?.int("publishingId") ?: throw Status(404, "Издание $node не найдено")
        val before = q["beforeDateUnixTime"]?.toLong() ?: 0
        val page = issues.filter { it.int("publishingId") == publishing && (before == 0L || date(it) < before) }.take(6)
        if (before != 0L && page.isEmpty()) throw Status(404, "Более ранних номеров нет")
        return buildJsonObject {
            put("technik", technik(statPage(node)))
            put("issues", JsonArray(page.map { i ->
                val id = i.int("id")!!
                buildJsonObject {
                    put("id", id); put("thumbnail", img("v3issue$id")); put("number", i.str("number")); put("pubDateUnixTime", date(i))
                    put("intervalName", if (i.int("age")!! < 24 * 7) "На этой неделе" else "Ранее")
                    put("paymentStatus", if (i["price"] != null) "paid" else "free"); put("price", i.str("price") ?: ""); put("purchaseId", i.str("purchaseId") ?: "")
                    put("bought", false); put("downloadPercent", -1); put("node", issueNodes[issues.indexOf(i)])
                }
            }))
            put("subscriptions", data["subscriptions"]!!)
            put("subscriptionImage", img("v3subscriptions"))
        }
    }

    private fun targeted(b: JsonObject, target: Int) = b["targets"]?.jsonArray?.any { it.jsonPrimitive.int == target } ?: true

    private fun bannerInfo(b: JsonObject) = buildJsonObject {
        put("id", b.int("id")); put("type", b.str("type")); put("html", b.str("html")); put("platfromId", b.int("platformId"))
        put("duration", b.int("duration") ?: 0); put("closeable", b["closeable"]?.jsonPrimitive?.boolean ?: false)
    }

    /** The banner asked for by id, else the first of the type for the target (a rubric's statPage). */
    private fun banner(q: Map<String, String>): JsonObject {
        val target = q["targetId"]?.toInt() ?: 0
        val id = q["id"]?.toInt() ?: 0
        val b = banners.firstOrNull { if (id != 0) it.int("id") == id else it.str("type") == (q["type"] ?: "Promo") && targeted(it, target) }
            ?: throw Status(404, "Баннеров нет")
        return buildJsonObject {
            put("id", b.int("id")); put("platformId", b.int("platformId")); put("targetId", target); put("type", b.str("type")); put("html", b.str("html"))
            put("closeable", b["closeable"]?.jsonPrimitive?.boolean ?: false); put("duration", b.int("duration") ?: 0)
        }
    }

    /** The target's banners for the request type: in-list (documents', then news'), in-document, or the bottom roll (with the newest news and the popup banner). */
    private fun adForView(q: Map<String, String>): JsonObject {
        val target = q["targetId"]?.toInt() ?: 0
        val type = when (q["requestType"]) { "ListData" -> "List"; "DocumentData" -> "DocumentAd"; else -> "Bottom" }
        return buildJsonObject {
            put("items", JsonArray(banners.filter { it.str("type") == type && targeted(it, target) }.map { buildJsonObject { put("banner", bannerInfo(it)) } } +
                docs.filter { type == "Bottom" && it.str("type") == "news" }.take(2).map { buildJsonObject { put("news", short(it, it.str("rubric")!!)) } }))
            if (type == "Bottom") banners.firstOrNull { it.str("type") == "FullScreen" && targeted(it, target) }?.let { put("fullScreenBanner", bannerInfo(it)) }
        }
    }

    private fun gallery(d: JsonObject) = buildJsonObject {
        val id = d.int("id")!!
        put("id", id); put("title", d.str("title")); put("pubDateUnixTime", date(d)); put("thumbnailList", img("v3doc$id"))
        put("thumbnailDocument", img("v3doc$id")); put("sharingUrl", "${base}v3/gallery/$id")
        put("photos", JsonArray(d.objects("photos").map { p ->
            JsonObject(p + mapOf("url" to img("v3photo${p.int("id")}"), "thumbnail" to img("v3photo${p.int("id")}")))
        }))
    }

    private fun videos(d: JsonObject) = d.objects("videos").map { v ->
        JsonObject(v + mapOf("type" to JsonPrimitive(v.str("type") ?: "newstube"), "url" to JsonPrimitive("${base}v3/video/${v.str("id")}.mp4"),
            "thumbnail" to img("v3doc${d.int("id")}"), "pubDateUnixTime" to JsonPrimitive(date(d)), "sharingUrl" to JsonPrimitive("${base}v3/video/${v.str("id")}")))
    }

    /** Galleries or videos, newest first, older than the app's "before" one (its date, then its id), two to a page; past the last page an error, which ends the app's paging. */
    private fun older(items: List<JsonObject>, q: Map<String, String>, idField: String): JsonArray {
        val order = compareByDescending<JsonObject> { it["pubDateUnixTime"]!!.jsonPrimitive.long }.thenByDescending { it.str("id")!!.padStart(20) }
        val before = q["beforeDateUnixTime"]?.toLong() ?: 0L
        val mark = buildJsonObject { put("pubDateUnixTime", before); put("id", q[idField].orEmpty()) }
        val page = items.sortedWith(order).filter { before == 0L || order.compare(it, mark) > 0 }.take(2)
        if (before != 0L && page.isEmpty()) throw Status(404, "Более ранних нет")
        return JsonArray(page)
    }

    private fun audios(d: JsonObject) = d.objects("audios").map { a ->
        JsonObject(a + mapOf("url" to JsonPrimitive("${base}v3/audio/${a.int("id")}.mp3"), "photo" to img("v3doc${d.int("id")}")))
    }

    /** The document with its gallery, videos, audios, related documents and themes; a paid one without its text. */
    private fun document(d: JsonObject) = buildJsonObject {
        val id = d.int("id")!!
        val paid = d["paid"]?.jsonPrimitive?.boolean == true
        val themeIds = d["themes"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        put("technik", technik(statPage(d.str("rubric")!!)))
        put("document", buildJsonObject {
            put("id", id); put("title", d.str("title")); put("subtitle", d.str("subtitle") ?: ""); put("description", d.str("description"))
            put("fullText", if (paid) "" else d.str("text")); put("sharingUrl", "${base}v3/doc/$id"); put("type", d.str("type"))
            put("paymentStatus", if (paid) "paid" else "free"); put("pubDateUnixTime", date(d))
            issueHolding(d)?.let {
                put("publishingId", it.int("publishingId")); put("issueNumber", it.str("number"))
                put("issueNodeId", "issue/${it.int("id")}"); put("issueId", it.int("id"))
            }
            if (d["photos"] != null) { put("gallery", gallery(d)); put("thumbnail1X1", img("v3doc$id")) }
            put("videos", JsonArray(videos(d))); put("audios", JsonArray(audios(d)))
            put("relatedDocuments", JsonArray(d["related"]?.jsonArray.orEmpty().map { r -> doc(r.jsonPrimitive.content).let { short(it, it.str("rubric")!!) } }))
            put("themes", buildJsonObject {
                put("nodes", JsonArray(themeIds.map { nodes[it]!! }))
                put("shortDocuments", JsonArray(themeIds.flatMap { t -> docs.filter { o -> o !== d && under(o, t) }.map { short(it, t) } }))
            })
            if (paid) put("subscriptions", data["subscriptions"]!!)
        })
        put("paidStatus", buildJsonObject {
            put("showWarning", paid); put("allowAccess", !paid)
            if (paid) put("warning", data.str("paidWarning"))
        })
    }

    /** Hits of the query within the period, every rubric as a node facet with its count (0 without hits), one page from the offset. */
    private fun search(q: Map<String, String>): JsonObject {
        val query = q["query"].orEmpty().trim().lowercase()
        val days = mapOf("Day" to 1, "Week" to 7, "Month" to 30, "Year" to 365)[q["period"] ?: "Day"] ?: throw Status(400, "bad period")
        val hits = docs.filter { d -> query.isNotEmpty() && listOf("title", "description", "text").any { d.str(it).orEmpty().lowercase().contains(query) } }
            .filter { started - date(it) <= days * 86400L }
        val node = q["node"].orEmpty()
        val shown = hits.filter { node.isEmpty() || under(it, node) }
        val offset = q["offset"]?.toInt() ?: 0
        return buildJsonObject {
            put("technik", technik(statPage("main")))
            put("pageSize", 5)
            put("nodes", JsonArray(rubrics.map { r -> JsonObject(r + ("count" to JsonPrimitive(hits.count { under(it, r.str("id")!!) }))) }))
            put("documents", JsonArray(shown.drop(offset).take(5).mapIndexed { i, d ->
                JsonObject(short(d, d.str("rubric")!!) + mapOf(
                    "order" to JsonPrimitive(offset + i), "highlight" to JsonPrimitive(d.str("description"))))
            }))
        }
    }
}
