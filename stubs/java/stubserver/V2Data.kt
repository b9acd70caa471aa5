// Stands in for the news app's JSON API ("V2", under /mobileapi/): the content behind it. Loads
// stubs/data/v2/*.json once and computes every answer from them: settings, main page, common news,
// feed and tag pages, documents and galleries, search, menu and the issues of the publishings.
package stubserver

import kotlinx.serialization.json.*
import java.io.File
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** Ends a request with an HTTP status (404 unknown id, 400 bad request). */
internal class Status(val code: Int, message: String) : Exception(message)

internal fun JsonObject.str(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull
internal fun JsonObject.int(key: String): Int? = this[key]?.jsonPrimitive?.intOrNull
internal fun JsonObject.objects(key: String): List<JsonObject> = this[key]?.jsonArray?.map { it.jsonObject }.orEmpty()

internal class V2Data(private val dir: File, private val base: String) {
    class Node(val type: Int, val typeName: String, val id: Int, val name: String)

    inner class Doc(o: JsonObject) {
        val id = o.int("id")!!
        val type = o.str("type")!!
        val isGallery = type == "Gallery"
        val date: OffsetDateTime = OffsetDateTime.parse(o.str("date"))
        val title = o.str("title")!!
        val subTitle = o.str("subTitle")
        val text = o.str("text").orEmpty()
        val hits = o.int("hits") ?: 0
        val tags = o["tags"]!!.jsonArray.map { tag(it.jsonPrimitive.content) }
        val crumb = tags.firstOrNull { it.typeName == "Rubric" }
        val photos = o.objects("photos")
        val rightNow = o.int("rightNow")
        val advToken = o.str("advToken")
        val webviewUrl = absolute(o.str("webviewUrl"))
        val plain = text.replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim()
        val lead = plain.substringBefore(". ").removeSuffix(".") + "."
        val readTime = (plain.split(' ').size + 199) / 200
        val path = "${if (isGallery) "gallery" else "doc"}/$id"
    }

    class Issue(val id: Int, val publishing: Node, val number: Int, val date: OffsetDateTime)

    private fun read(name: String) =
        JsonObject(Json.parseToJsonElement(File(dir, "v2/$name.json").readText()).jsonObject - "_about")

    private val settings = read("settings")
    private val typeIds = settings.objects("tagTypes").associate { it.str("name")!! to it.int("id")!! }
    private val typeNames = typeIds.entries.associate { (k, v) -> v to k }
    private fun typeId(name: String) = typeIds[name] ?: error("unknown tag type $name")

    private val nodes = HashMap<Pair<Int, Int>, Node>().apply {
        for ((typeName, byId) in read("nodes")) for ((id, name) in byId.jsonObject)
            put(typeId(typeName) to id.toInt(), Node(typeId(typeName), typeName, id.toInt(), name.jsonPrimitive.content))
    }
    private val issues = read("issues").objects("issues").map {
        Issue(it.int("id")!!, node(typeId("Publishing"), it.int("publishing")!!)!!, it.int("number")!!,
            OffsetDateTime.parse(it.str("date")))
    }.sortedByDescending { it.date }.onEach { i ->
        nodes[typeId("Issue") to i.id] = Node(typeId("Issue"), "Issue", i.id, "${i.publishing.name}, № ${i.number}")
    }
    /** All documents, newest first. */
    private val docs = read("documents").objects("documents").map { Doc(it) }.sortedByDescending { it.date }
    private val menu = read("menu").objects("menu")
    private val mainpage = read("mainpage")

    fun node(type: Int, id: Int) = nodes[type to id]
    /** A tag as the data files write it: "<tag type name> <id>". */
    fun tag(ref: String) = ref.split(' ').let { (t, id) -> node(typeId(t), id.toInt()) ?: error("unknown tag $ref") }
    private fun doc(id: Int) = docs.firstOrNull { it.id == id }

    /** Names of the images the answers point at (served as <base>img/<name>.png). */
    val imageNames: List<String> get() = docs.map { "doc${it.id}" } + docs.flatMap { d -> d.photos.map { "photo${it.int("id")}" } } +
        issues.map { "issue${it.id}" } + nodes.values.map { "tag${it.type}-${it.id}" }

    private fun img(name: String) = "${base}img/$name.png"
    private fun iso(d: OffsetDateTime) = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(d)
    private fun absolute(url: String?) = url?.let { if (it.contains("://")) it else base + it.removePrefix("/") }

    fun nodeJson(n: Node) = buildJsonObject {
        put("id", n.id); put("type", n.type); put("typeString", n.typeName)
        put("url", "/${n.typeName.lowercase()}/${n.id}"); put("name", n.name)
    }

    private fun short(d: Doc, title: String = d.title) = buildJsonObject {
        put("id", d.id); put("dateBegin", iso(d.date)); put("tag", d.crumb?.let(::nodeJson) ?: JsonNull)
        put("imgSrc", img("doc${d.id}")); put("title", title); put("subTitle", d.subTitle)
        put("description", d.lead); put("crumbName", d.crumb?.name); put("sharingLink", base + d.path)
        put("url", "/${d.path}"); put("readTime", d.readTime); put("typeString", d.type)
        put("webviewUrl", d.webviewUrl)
        put("tags", JsonArray(d.tags.map(::nodeJson))); put("hitsCount", d.hits)
    }

    private fun commonNews(d: Doc) = buildJsonObject {
        put("id", d.id); put("titel", d.title); put("img", img("doc${d.id}")); put("url", "/${d.path}")
    }

    private fun issueJson(i: Issue) = buildJsonObject {
        put("id", i.id); put("coverURL", img("issue${i.id}")); put("named", "№ ${i.number}"); put("number", i.number)
        put("dateOut", iso(i.date)); put("url", "/x/${typeId("Issue")}/${i.id}"); put("publishingName", i.publishing.name)
    }

    /** One page of [all] after the item whose id is [lastId] (the start if null): items and hasNextPage. */
    private fun <T> page(all: List<T>, lastId: String?, id: (T) -> Int): Pair<List<T>, Boolean> {
        val from = if (lastId == null) 0 else all.indexOfFirst { id(it).toString() == lastId } + 1
        if (from == 0 && lastId != null) throw Status(404, "no item $lastId in this list")
        val rest = all.drop(from)
        return rest.take(PAGE) to (rest.size > PAGE)
    }

    private fun docPage(title: String?, all: List<Doc>, lastId: String?) = page(all, lastId) { it.id }.let { (items, next) ->
        buildJsonObject { put("title", title); put("items", JsonArray(items.map { short(it) })); put("hasNextPage", next) }
    }

    // ---- the calls ----

    val feedPath: String = settings.str("newslineUrl")!!

    fun settings() = JsonObject(settings + mapOf(
        "feedbackUrl" to JsonPrimitive(absolute(settings.str("feedbackUrl"))),
        "legalInformationUrl" to JsonPrimitive(absolute(settings.str("legalInformationUrl")))))

    private fun tagged(n: Node) = docs.filter { n in it.tags }
    private fun ofType(conf: String) = mainpage[conf]!!.jsonObject.let { c -> docs.filter { it.type == c.str("type") }.take(c.int("count")!!) }
    private fun tagBlock(conf: String) = mainpage[conf]!!.jsonObject.let { c ->
        val n = tag(c.str("tag")!!)
        buildJsonObject { put("tag", nodeJson(n)); put("docs", JsonArray(tagged(n).take(c.int("count")!!).map { short(it) })) }
    }

    fun mainpage() = buildJsonObject {
        put("main", tagBlock("main"))
        put("opinions", JsonArray(ofType("opinions").map { short(it) }))
        put("multimedia", tagBlock("multimedia"))
        put("topNews", commonNews())
        put("rating", JsonArray(docs.sortedByDescending { it.hits }.take(mainpage["rating"]!!.jsonObject.int("count")!!).map { short(it) }))
        put("superanonses", JsonArray(mainpage.objects("superanonses").map(::anons)))
        put("puids", mainpage["puids"]!!)
        put("actual", mainpage["actual"]!!)
    }

    private fun anons(a: JsonObject) = buildJsonObject {
        val docs = a["docs"]!!.jsonArray.mapNotNull { doc(it.jsonPrimitive.int) }
        val linked = a.int("doc")?.let(::doc)
        val tag = a.str("tag")?.let(::tag)
        val link = linked?.let { "/${it.path}" } ?: tag?.let { "/x/${it.type}/${it.id}" } ?: a.int("issue")?.let { "/x/${typeId("Issue")}/$it" }
        for (k in listOf("title", "subTitle", "caption", "linkText", "place", "type")) put(k, a.str(k))
        put("imageSrc", (linked ?: docs.firstOrNull())?.let { img("doc${it.id}") } ?: a.int("issue")?.let { img("issue$it") })
        put("link", link); put("tag", tag?.let(::nodeJson) ?: JsonNull)
        put("isCustomDocs", docs.isNotEmpty()); put("isMini", a["isMini"]!!); put("hasCaption", a["hasCaption"]!!)
        put("docs", JsonArray(docs.map { short(it) }))
    }

    fun commonNews() = JsonArray(ofType("topNews").map(::commonNews))

    fun feed(lastId: String?) = docPage(null, docs, lastId)

    fun listpage(type: Int, id: Int, lastId: String?): JsonObject {
        val n = node(type, id) ?: throw Status(404, "no tag $type/$id")
        return docPage(n.name, tagged(n), lastId)
    }

    fun document(gallery: Boolean, id: Int) = buildJsonObject {
        val d = doc(id)?.takeIf { it.isGallery == gallery } ?: throw Status(404, "no ${if (gallery) "gallery" else "doc"} $id")
        put("id", d.id); put("date", iso(d.date)); put("text", d.text)
        put("gallery", if (d.isGallery) JsonArray(d.photos.map { p ->
            buildJsonObject {
                put("id", p.int("id")); put("owner", p.str("owner")); put("author", p.str("author"))
                put("comment", p.str("comment")); put("url", img("photo${p.int("id")}"))
            }
        }) else JsonNull)
        put("title", d.title); put("hitsCount", d.hits); put("readTime", d.readTime); put("subTitle", d.subTitle)
        put("description", d.lead); put("sharingLink", base + d.path)
        // the next two older documents of the same rubric
        put("lazyLoadDocs", JsonArray(docs.filter { it.date < d.date && it.crumb == d.crumb }.take(2).map { short(it) }))
        put("rightNowDoc", d.rightNow); put("isPeriodical", d.tags.any { it.typeName == "Issue" })
        put("tags", JsonArray(d.tags.map(::nodeJson))); put("crumb", d.crumb?.let(::nodeJson) ?: JsonNull)
        put("advToken", d.advToken); put("webviewUrl", d.webviewUrl); put("puids", JsonArray(d.tags.map { JsonPrimitive(it.id.toString()) }))
    }

    fun search(q: Map<String, String>): JsonObject {
        val query = q["query"] ?: throw Status(400, "query is missing")
        fun date(k: String) = q[k]?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw Status(400, "bad $k") }
        val (start, end) = date("startDate") to date("endDate")
        val offset = q["offset"]?.let { it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: throw Status(400, "bad offset") } ?: 0
        val rx = Regex(Regex.escape(query.trim()), RegexOption.IGNORE_CASE)
        val found = if (query.isBlank()) emptyList() else docs
            .filter { d -> d.date.toLocalDate().let { (start == null || it >= start) && (end == null || it <= end) } }
            .map { it to listOf(it.title, it.subTitle.orEmpty(), it.plain).sumOf { s -> rx.findAll(s).count() } }
            .filter { it.second > 0 }
            .let { all -> if (q["sortType"] == "0") all.sortedWith(compareByDescending<Pair<Doc, Int>> { it.second }.thenByDescending { it.first.date }) else all }
        return buildJsonObject {
            put("documents", JsonArray(found.drop(offset).take(PAGE).map { (d, _) -> short(d, rx.replace(d.title) { "[[[${it.value}]]]" }) }))
            put("totalCount", found.size)
        }
    }

    fun menu() = JsonArray(menu.map { e ->
        buildJsonObject {
            put("id", e.int("id")); put("name", e.str("name")); put("type", e.str("type"))
            e.str("node")?.let(::tag)?.let { put("url", "/x/${it.type}/${it.id}"); put("tagType", it.type) }
            e.str("items")?.let { t ->
                put("items", JsonArray(nodes.values.filter { it.typeName == t }.sortedBy { it.id }.mapIndexed { i, n -> menuItem(n, i) }))
            }
            e.int("publishing")?.let { p ->
                put("url", "/x/$p")
                put("items", JsonArray(issues.filter { it.publishing.id == p }.take(e.int("count") ?: PAGE).mapIndexed { i, iss ->
                    menuItem(node(typeId("Issue"), iss.id)!!, i, "issue${iss.id}") { put("date", iso(iss.date)); put("number", iss.number.toString()) }
                }))
            }
        }
    })

    private fun menuItem(n: Node, ord: Int, image: String = "tag${n.type}-${n.id}", more: JsonObjectBuilder.() -> Unit = {}) = buildJsonObject {
        put("id", n.id); put("name", n.name); put("ord", ord); put("url", "/x/${n.type}/${n.id}")
        put("tagType", n.type); put("isLink", false); put("img", img(image)); more()
    }

    fun publishing(id: Int, lastId: String?): JsonObject {
        val p = node(typeId("Publishing"), id) ?: throw Status(404, "no publishing $id")
        val (items, next) = page(issues.filter { it.publishing == p }, lastId) { it.id }
        return buildJsonObject { put("title", p.name); put("items", JsonArray(items.map(::issueJson))); put("hasNextPage", next) }
    }

    companion object { const val PAGE = 5 }
}
