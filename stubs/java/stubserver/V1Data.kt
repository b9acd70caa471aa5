// Stands in for v1's plist API (under /services/android.svc/): the content behind it. Loads
// stubs/data/v1/ once (content.json, help.html, style.css) and computes every answer from it:
// version, hashes, the news of the last 1/3/7 days, documents by id, print issues and their
// documents, rubrics, themes, photo galleries and search, and GetAdvUrls (the ad settings of
// V1Ads). A document's date is kept as days before today, so the news stays current. Answers are
// compact plist XML in the API's envelope.
package stubserver

import kotlinx.serialization.json.*
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

internal class V1Data(dir: File, private val base: String) {
    /** Version's CmdSignal: 0 go on, 1 a new version (the app nags), 2 stop (the app can't be used). */
    @Volatile var cmdSignal = 0
    /** The ad feeds and statistics behind GetAdvUrls. */
    val ads = V1Ads(dir, base)

    private class Doc(o: JsonObject) {
        val id = o.int("id")!!
        val day = o.int("day")!!
        val time: LocalTime = LocalTime.parse(o.str("time"))
        val pub = o.int("pub")!!
        val issue = o.int("issue")!!
        val page = o.int("page")!!
        val rubrics = o["rubrics"]!!.jsonArray.map { it.jsonPrimitive.int }
        val themes = o["themes"]?.jsonArray?.map { it.jsonPrimitive.int }.orEmpty()
        val thumb = o["thumb"]?.jsonPrimitive?.boolean == true
        val gallery = o.int("gallery")
        val title = o.str("title")!!
        val subTitle = o.str("subTitle")!!
        val authors = o.str("authors")!!
        val text = o.str("text")!!
        val plain = text.replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim()
        val description = plain.substringBefore(". ").removeSuffix(".") + "."
        /** Changes with the content, which is what the app compares. */
        val timeStamp = (title + subTitle + text).hashCode() and 0x7fffffff
    }

    private class Gallery(o: JsonObject) {
        val id = o.int("id")!!
        val day = o.int("day")!!
        val hint = o.str("hint")!!
        val comments = o.str("comments")!!
        val photos = o["photos"]!!.jsonArray.map { p -> p.jsonArray.map { it.jsonPrimitive.content } }
    }

    private val content = Json.parseToJsonElement(File(dir, "v1/content.json").readText()).jsonObject
    private val help = File(dir, "v1/help.html").readText()
    private val css = File(dir, "v1/style.css").readText()
    private val version = content["version"]!!.jsonObject
    private val rubrics = content.objects("rubrics")
    private val publishings = content["publishings"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content }
    private val issues = content.objects("issues").sortedBy { it.int("day") }
    private val themes = content.objects("themes")
    private val galleries = content.objects("galleries").map { Gallery(it) }
    /** All documents, newest first. */
    private val docs = content.objects("documents").map { Doc(it) }.sortedWith(compareBy<Doc> { it.day }.thenByDescending { it.time })

    private fun img(name: String) = "${base}img/v1-$name.png"
    private fun sizes(g: Gallery, n: Int) = listOf("big", "small", "thumb", "512").associateWith { img("gal${g.id}-$n-$it") }

    /** Names of the images the answers point at (served as <base>img/<name>.png). */
    val imageNames: List<String>
        get() = (docs.filter { it.thumb }.map { "doc${it.id}" } + rubrics.filter { it.containsKey("img") }.flatMap { listOf("rubric${it.int("id")}", "rubric${it.int("id")}-big") } +
            issues.flatMap { i -> listOf("", "-gray", "-h", "-h-gray").map { "issue${i.int("id")}$it" } } +
            galleries.flatMap { g -> g.photos.indices.flatMap { n -> listOf("big", "small", "thumb", "512").map { "gal${g.id}-${n + 1}-$it" } } })
            .map { "v1-$it" } + content["logos"]!!.jsonArray.map { "logos/${it.jsonPrimitive.content}" } + ads.imageNames

    private fun date(day: Int, time: LocalTime = LocalTime.NOON) = LocalDate.now(ZoneOffset.UTC).minusDays(day.toLong()).atTime(time).toInstant(ZoneOffset.UTC)
    private fun hash(vararg parts: Any?) = Integer.toHexString(parts.toList().toString().hashCode())

    private fun newsOf(days: Int) = docs.filter { it.day < days }
    private fun ofRubric(id: Int) = docs.filter { id in it.rubrics }
    private fun ofIssue(id: Int) = docs.filter { it.issue == id }
    private fun ofTheme(id: Int) = docs.filter { id in it.themes }
    /** The newest issue of each publishing. */
    private val currentIssues get() = issues.groupBy { it.int("pub") }.values.map { it.first() }
    private fun listHash(list: List<Doc>) = hash(list.map { it.id to it.timeStamp })

    private fun theme(id: Int) = themes.first { it.int("id") == id }.let { t ->
        mapOf("ID" to id, "Name" to t.str("name"), "RubricID" to t.int("rubric"), "TimeStamp" to hash(t).hashCode().and(0x7fffffff))
    }

    /** A document as the lists give it; [rubric] goes first in its rubrics. */
    private fun short(d: Doc, rubric: Int? = null) = mapOf(
        "ID" to d.id, "PublishingID" to d.pub, "IssueID" to d.issue, "Title" to d.title, "SubTitle" to d.subTitle,
        "PubDate" to date(d.day, d.time), "Rubrics" to (listOfNotNull(rubric) + d.rubrics.filter { it != rubric }).map { mapOf("ID" to it) },
        "TimeStamp" to d.timeStamp, "Photo" to (if (d.thumb) mapOf("PicThumbnail" to img("doc${d.id}")) else null))

    private fun full(d: Doc) = mapOf(
        "ID" to d.id, "Publishing" to mapOf("ID" to d.pub), "Rubrics" to d.rubrics.map { mapOf("ID" to it) }, "Issues" to mapOf("ID" to d.issue),
        "Page" to d.page, "Title" to d.title, "SubTitle" to d.subTitle, "Description" to d.description, "FullText" to d.text,
        "Authors" to d.authors, "PubDate" to date(d.day, d.time), "StatPage" to 100 + d.rubrics.first(), "TimeStamp" to d.timeStamp,
        "Themes" to d.themes.takeIf { it.isNotEmpty() }?.map { theme(it) },
        "PhotoGalery" to galleries.firstOrNull { it.id == d.gallery }?.let { g ->
            mapOf("GalID" to g.id, "Count" to g.photos.size, "Owner" to g.photos[0][0], "Comments" to g.comments, "PicInner" to sizes(g, 1)["big"]) })

    private fun galleryHash(g: Gallery) = hash(g.id, g.hint, g.photos)

    private fun hashes() = mapOf(
        "NewsOneDay" to listHash(newsOf(1)), "NewsThreeDay" to listHash(newsOf(3)), "NewsSevenDay" to listHash(newsOf(7)),
        "EventGallery" to hash(galleries.map { galleryHash(it) }), "AllIssues" to hash(currentIssues), "AllRubrics" to hash(rubrics),
        "ActiveThemes" to hash(themes),
        "Rubrics" to rubrics.map { mapOf("RubricID" to it.int("id"), "CurrentID" to listHash(ofRubric(it.int("id")!!))) },
        "Issues" to currentIssues.map { mapOf("PublishingID" to it.int("pub"), "IssueID" to it.int("id"), "CurrentIssuesIDStr" to issueHash(it.int("id")!!)) },
        "PhotoGalleries" to galleries.map { mapOf("GalID" to it.id, "CurrentID" to galleryHash(it)) },
        "Themes" to themes.map { mapOf("ThemeID" to it.int("id"), "CurrentID" to listHash(ofTheme(it.int("id")!!))) })

    private fun issueHash(id: Int) = listHash(ofIssue(id))

    private fun rubric(r: JsonObject) = r.int("id")!!.let { id ->
        mapOf("ID" to id, "Name" to r.str("name"), "Order" to r.int("order"), "StatPage" to r.int("statPage"),
            "ImgURL" to (if (r.containsKey("img")) img("rubric$id") else ""), "ImgURLBig" to (if (r.containsKey("img")) img("rubric$id-big") else ""),
            // The app's bundled icon goes with this stamp.
            "ImgTimestamp" to (if (r.containsKey("img")) hash(r).hashCode().and(0x7fffffff) else 737374563))
    }

    private fun issue(i: JsonObject) = i.int("id")!!.let { id ->
        mapOf("ID" to id, "Number" to i.int("number"), "DatePub" to date(i.int("day")!!), "Publishings" to mapOf("ID" to i.int("pub"), "Name" to publishings[i.int("pub").toString()]),
            "AdvURL" to "", "ImgUrl" to img("issue$id"), "ImgUrlPushed" to img("issue$id-gray"), "ImgUrlH" to img("issue$id-h"),
            "ImgUrlHPushed" to img("issue$id-h-gray"), "ImgTimeStamp" to id)
    }

    private fun eventGallery() = galleries.mapIndexed { n, g ->
        mapOf("GalID" to g.id, "DocID" to (docs.firstOrNull { it.gallery == g.id }?.id ?: 0), "Order" to n, "CountPhotos" to g.photos.size,
            "StatPage" to 30, "ImgSrc" to sizes(g, 1)["big"], "SmallImgSrc" to sizes(g, 1)["thumb"], "Hint" to g.hint, "Comments" to g.comments,
            "DateOut" to DateTimeFormatter.ofPattern("dd.MM.yyyy").format(LocalDate.now(ZoneOffset.UTC).minusDays(g.day.toLong())))
    }

    private fun photoGallery(g: Gallery) = mapOf("Gallery" to mapOf("Hint" to g.hint, "GalID" to g.id, "Photos" to g.photos.mapIndexed { n, (owner, comments) ->
        sizes(g, n + 1).let { s ->
            mapOf("Order" to n + 1, "PicBig" to s["big"], "PicSmall" to s["small"], "PicThumbnail" to s["thumb"], "Pic512" to s["512"],
                "Owner" to owner, "Comments" to comments, "StatPage" to 31)
        }
    }))

    /** SearchDocs/<words>/<from yyyyMMdd>/<to>/<publishing ids>/<rubric ids>: every word, in the dates and publishings, in one of the rubrics if any. */
    private fun search(args: List<String>): List<Doc> {
        val words = args[0].lowercase().split(' ').filter { it.isNotBlank() }
        val fmt = DateTimeFormatter.BASIC_ISO_DATE
        val (from, to) = LocalDate.parse(args[1], fmt) to LocalDate.parse(args[2], fmt)
        val pubs = args.getOrElse(3) { "" }.split(',').mapNotNull { it.toIntOrNull() }
        val rubricIds = args.getOrElse(4) { "" }.split(',').mapNotNull { it.toIntOrNull() }
        return docs.filter { d ->
            val day = LocalDate.now(ZoneOffset.UTC).minusDays(d.day.toLong())
            val text = "${d.title} ${d.subTitle} ${d.plain}".lowercase()
            words.all { it in text } && !day.isBefore(from) && !day.isAfter(to) && d.pub in pubs &&
                (rubricIds.isEmpty() || d.rubrics.any { it in rubricIds })
        }
    }

    private class Answer(val body: Any, val lastChange: String = "1", val statPage: Int = 1, val error: Int = 0)

    private fun answer(method: String, args: List<String>): Answer {
        fun id() = args.getOrNull(0)?.toIntOrNull() ?: throw Status(404, "bad id in $method")
        fun docs(list: List<Doc>, rubric: Int? = null) = mapOf("Document" to list.map { short(it, rubric) })
        return when (method) {
            "Version" -> Answer(mapOf("HelpVersion" to version.str("HelpVersion"), "CssVersion" to version.str("CssVersion"),
                "CmdSignal" to cmdSignal, "ProgramCheckSum" to version.str("ProgramCheckSum")))
            "GetCss" -> Answer(mapOf("Css" to css))
            "GetHelp" -> Answer(mapOf("Help" to help))
            "GetCurrentHashes" -> Answer(hashes())
            "GetAdvUrls" -> Answer(ads.urls())
            "GetNewsAllList" -> Answer(docs(newsOf(id())), statPage = 10)
            "GetDocsByDocIDList" -> Answer(mapOf("Document" to args[0].split(';').mapNotNull { s -> docs.firstOrNull { it.id.toString() == s } }.map { full(it) }))
            "GetCurrentIssues" -> Answer(mapOf("Issue" to currentIssues.map { issue(it) }))
            "GetDocsByIssue" -> issues.firstOrNull { it.int("id") == id() }?.let { Answer(docs(ofIssue(id())), issueHash(id()), 40) } ?: Answer(emptyMap<String, Any>(), error = 3)
            "GetRubrics" -> Answer(mapOf("Rubric" to rubrics.map { rubric(it) }))
            "GetDocsByRubric" -> Answer(docs(ofRubric(id()), id()), listHash(ofRubric(id())), 20)
            "GetActiveThemes" -> Answer(mapOf("Themes" to themes.map { theme(it.int("id")!!) }))
            "GetDocsForTheme" -> themes.firstOrNull { it.int("id") == id() }?.let {
                Answer(mapOf("Theme" to mapOf("ID" to id()), "Documents" to ofTheme(id()).map { short(it) }), listHash(ofTheme(id())), 50)
            } ?: Answer(emptyMap<String, Any>(), error = 3)
            "GetEventGallery" -> Answer(mapOf("Galleries" to eventGallery()), statPage = 30)
            "GetPhotoGallery" -> galleries.firstOrNull { it.id == id() }?.let { Answer(photoGallery(it), galleryHash(it), 31) } ?: Answer(emptyMap<String, Any>(), error = 3)
            "SearchDocs" -> if (args.size < 4) throw Status(400, "SearchDocs needs words, dates and publishings") else Answer(docs(search(args)), statPage = 60)
            else -> throw Status(404, "unknown method $method")
        }
    }

    /** The answer to `android.svc/<method>/<args>` in the API's envelope. */
    fun reply(path: List<String>): ByteArray {
        val a = answer(path[0], path.drop(1))
        val technik = mapOf("ServerInfo" to mapOf("SessionID" to "v1-session", "Version" to "1", "LastChangeID" to a.lastChange, "StatPage" to a.statPage),
            "Errors" to if (a.error == 0) emptyList() else listOf(mapOf("ID" to a.error)))
        val xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" +
            plist(mapOf("VelneriaInfo" to mapOf("Technik" to technik, "Body" to a.body))) + "</plist>"
        return xml.toByteArray()
    }
}

/** Compact plist XML (the app's parser wants no whitespace between elements); null entries are left out. */
internal fun plist(v: Any?): String = when (v) {
    is String -> "<string>${v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")}</string>"
    is Int, is Long -> "<integer>$v</integer>"
    is Double -> "<real>$v</real>"
    is Boolean -> if (v) "<true/>" else "<false/>"
    is java.time.Instant -> "<date>${DateTimeFormatter.ISO_INSTANT.format(v.truncatedTo(java.time.temporal.ChronoUnit.SECONDS))}</date>"
    is List<*> -> if (v.isEmpty()) "<array/>" else "<array>${v.joinToString("") { plist(it) }}</array>"
    is Map<*, *> -> v.entries.filter { it.value != null }.let { e ->
        if (e.isEmpty()) "<dict/>" else "<dict>${e.joinToString("") { "<key>${it.key}</key>${plist(it.value)}" }}</dict>"
    }
    else -> error("no plist type for $v")
}
