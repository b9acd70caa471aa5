// Stands in for every server the app calls: the news JSON API ("V2", /mobileapi/, answered by
// V2Data from stubs/data), v1's plist API (/services/android.svc/, answered by V1Data from
// stubs/data/v1), its push-subscription and feedback calls (state kept in memory), the
// feedback and legal pages (/pages/), the article images (/img/<name>.png, drawn at start) and the
// analytics SDK's event counter (/e/msdkev&...). Binds to 127.0.0.1 and records every request.
// v1's ad feeds and statistics (/v1ads/, V1Ads) and the sharing services it posts to (/lj/,
// /evernote/, V1Sharing) are here too.
// v3: the server of its business logic (/v3/, answered by V3Data from stubs/data/v3).
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * Serves every request through one HTTP context. handle records each request and passes it to
 * route, which picks a data source by path prefix; api then dispatches the JSON calls by method
 * and path segments. A thrown Status becomes a JSON error carrying its code and message, and any
 * other exception becomes a 500. start must run before anything reads data, v1, v1Sharing or v3
 * (all lateinit and set there, v1CmdSignal included), and it fills images before the server
 * starts. Push tags, tokens and feedback sit in concurrent collections shared by the pool's
 * threads. Changing tags or tokens moves changedAt, which drives Last-Modified and 304 replies to
 * GETs under /mobileapi/.
 */
class StubServer(
    private val requestedPort: Int = 0,
    private val dataDir: File = File(System.getProperty("velneria.stubs.data") ?: "stubs/data"),
) {
    /** A request as it reached the server; header names are lower-case. */
    class Recorded(val method: String, val path: String, val query: String?, val headers: Map<String, List<String>>, val body: ByteArray) {
        fun header(name: String) = headers[name.lowercase()]?.firstOrNull()
        val bodyText get() = String(body, Charsets.UTF_8)
        override fun toString() = "$method $path${query?.let { "?$it" } ?: ""}"
    }
    data class FeedbackFile(val name: String?, val contentType: String?, val size: Int)
    data class Feedback(val name: String?, val email: String?, val text: String, val files: List<FeedbackFile>)

    private var http: HttpServer? = null
    private lateinit var data: V2Data
    private lateinit var v1: V1Data
    private lateinit var v1Sharing: V1Sharing
    // v3: the server of its business logic
    private lateinit var v3: V3Data
    /** The API's answers change when the data files are read, at start, and with push state. */
    @Volatile private var changedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    private fun changed() { changedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).plusSeconds(1) }
    private val images = HashMap<String, ByteArray>()
    private val recorded = CopyOnWriteArrayList<Recorded>()
    private val received = CopyOnWriteArrayList<Feedback>()
    private val tagsByDevice = ConcurrentHashMap<String, MutableSet<Pair<Int, Int>>>()
    private val tokens = ConcurrentHashMap<String, String>() // push token -> device id

    val port: Int get() = http?.address?.port ?: requestedPort
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    val requests: List<Recorded> get() = recorded.toList()
    /** Feedback letters received by POST feedback, oldest first. */
    val feedbacks: List<Feedback> get() = received.toList()
    /** v1's Version CmdSignal: 0 go on, 1 a new version (the app nags), 2 stop. */
    var v1CmdSignal: Int
        get() = v1.cmdSignal
        set(value) { v1.cmdSignal = value }
    /** v1: ad statistics events, LiveJournal posts and Evernote notes received, oldest first. */
    val v1AdEvents: List<Map<String, String>> get() = v1.ads.events.toList()
    val v1LiveJournalPosts: List<Map<String, String>> get() = v1Sharing.posts.toList()
    val v1EvernoteNotes: List<com.evernote.edam.type.Note> get() = v1Sharing.notes.toList()
    /** Push tokens registered by POST pushsubscription and not dropped since. */
    val pushTokens: Set<String> get() = tokens.keys.toSet()
    /** v3: the push tokens its business logic sent on (APNToken), oldest first. */
    val v3PushTokens: List<String> get() = v3.tokens.toList()

    fun start(): StubServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
        http = server
        data = V2Data(dataDir, baseUrl)
        v1 = V1Data(dataDir, baseUrl)
        v1Sharing = V1Sharing(dataDir)
        (data.imageNames + v1.imageNames).forEach { images[it] = png(it) }
        // v3
        v3 = V3Data(dataDir, baseUrl)
        v3.imageNames.forEach { images[it] = png(it) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        return this
    }

    fun stop() {
        http?.let { it.stop(0); (it.executor as ExecutorService).shutdown() }
        http = null
    }

    fun pointAtThis() {
        System.setProperty("velneria.baseUrlV2", "${baseUrl}mobileapi/")
        System.setProperty("velneria.baseUrl", "${baseUrl}services/")
        System.setProperty("velneria.v1.baseUrl", "${baseUrl}services/android.svc/")
        System.setProperty("velneria.v1.logosUrl", "${baseUrl}img/logos/")
        System.setProperty("velneria.mediatag.rootUrl", "${baseUrl}e/msdkev&")
        System.setProperty("velneria.v1.ljUrl", "${baseUrl}lj/interface/flat")
        System.setProperty("velneria.v1.evernoteUserStoreUrl", "${baseUrl}evernote/edam/user")
        System.setProperty("velneria.v1.evernoteNoteStoreUrl", "${baseUrl}evernote/edam/note/")
        // v3
        System.setProperty("velneria.v3.baseUrl", "${baseUrl}v3/")
    }

    private class Reply(val status: Int, val type: String, val body: ByteArray)
    private fun json(e: JsonElement, status: Int = 200) = Reply(status, "application/json; charset=utf-8", e.toString().toByteArray())

    private fun handle(ex: HttpExchange) = ex.use {
        val headers = ex.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.toList() }
        val req = Recorded(ex.requestMethod, ex.requestURI.path, ex.requestURI.rawQuery, headers, ex.requestBody.readBytes())
        recorded += req
        var reply = try {
            route(req)
        } catch (e: Status) {
            json(buildJsonObject { put("error", e.message) }, e.code)
        } catch (e: Exception) {
            json(buildJsonObject { put("error", e.toString()) }, 500)
        }
        val since = req.header("if-modified-since")?.let { runCatching { ZonedDateTime.parse(it, RFC_1123_DATE_TIME).toInstant() }.getOrNull() }
        if (req.path.startsWith("/mobileapi/") && reply.status == 200) {
            ex.responseHeaders.set("Last-Modified", RFC_1123_DATE_TIME.format(changedAt.atZone(ZoneOffset.UTC)))
            if (req.method == "GET" && since != null && !since.isBefore(changedAt)) reply = Reply(304, reply.type, ByteArray(0))
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
    }

    private fun route(req: Recorded): Reply {
        val path = req.path.removePrefix("/")
        return when {
            path.startsWith("e/msdkev") -> Reply(200, "text/plain", ByteArray(0))
            path.startsWith("pages/") -> File(dataDir, path).takeIf { it.isFile && !path.contains("..") }
                ?.let { Reply(200, "text/html; charset=utf-8", it.readBytes()) } ?: throw Status(404, "no page $path")
            path.startsWith("img/") -> images[path.removePrefix("img/").removeSuffix(".png")]
                ?.let { Reply(200, "image/png", it) } ?: throw Status(404, "no image $path")
            path.startsWith("services/android.svc/") -> Reply(200, "text/xml; charset=utf-8", v1.reply(path.removePrefix("services/android.svc/").split('/')))
            path.startsWith("mobileapi/") -> json(api(req, path.removePrefix("mobileapi/").trimEnd('/').split('/')))
            // v1's ad feeds and statistics, and its sharing services
            path.startsWith("v1ads/") -> v1.ads.reply(req.method, path.removePrefix("v1ads/"), query(req.bodyText)).let { (type, body) -> Reply(200, type, body) }
            path == "lj/interface/flat" -> Reply(200, "text/plain; charset=utf-8", v1Sharing.liveJournal(query(req.bodyText)).toByteArray())
            path.startsWith("evernote/edam/") -> Reply(200, "application/x-thrift", v1Sharing.evernote(path.removePrefix("evernote/edam/"), req.body))
            // v3
            path.startsWith("v3/radio/") -> v3.radio(path.removePrefix("v3/radio/")).let { (type, body) -> Reply(200, type, body) }
            path.startsWith("v3/") -> v3.reply(path.removePrefix("v3/"), query(req.query)).let { (status, body) -> json(body, status) }
            else -> throw Status(404, "unknown path ${req.path}")
        }
    }

    private fun api(req: Recorded, seg: List<String>): JsonElement {
        val q = query(req.query)
        val get = req.method == "GET"
        fun id(i: Int) = seg[i].toIntOrNull() ?: throw Status(404, "bad id ${seg[i]}")
        val feed = data.feedPath.trim('/').split('/')
        val route = seg.joinToString("/").lowercase()
        return when {
            get && route == "settings" -> data.settings()
            get && route == "mainpage" -> data.mainpage()
            get && route == "common/newsfordoc" -> data.commonNews()
            get && route == "menu/version2" -> data.menu()
            get && route == "search" -> data.search(q)
            get && seg[0] == "listpage" && seg.size in 3..4 -> data.listpage(id(1), id(2), seg.getOrNull(3))
            get && seg[0] in listOf("doc", "gallery") && seg.size == 2 -> data.document(seg[0] == "gallery", id(1))
            get && seg[0] == "publishing" && seg.size in 2..3 -> data.publishing(id(1), seg.getOrNull(2))
            get && seg.take(feed.size) == feed && seg.size - feed.size in 0..1 -> data.feed(seg.getOrNull(feed.size))
            get && route == "pushsubscription/tagbydeviceid" -> deviceTags(q["deviceId"] ?: throw Status(400, "deviceId is missing"))
            req.method in listOf("POST", "DELETE") && route == "pushsubscription/tag" -> tag(req.method == "POST", body(req))
            req.method == "POST" && route == "pushsubscription" -> body(req).let { b ->
                tokens[b.required("token")] = b.required("deviceId")
                changed()
                buildJsonObject { put("token", b.str("token")); put("deviceId", b.str("deviceId")) }
            }
            req.method == "POST" && route == "pushsubscription/unsubscribe" -> (q["token"] ?: throw Status(400, "token is missing")).let { t ->
                changed()
                buildJsonObject { put("token", t); put("removed", tokens.remove(t) != null) }
            }
            req.method == "POST" && route == "feedback" -> feedback(req)
            else -> throw Status(404, "unknown call ${req.method} ${seg.joinToString("/")}")
        }
    }

    private fun query(raw: String?) = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun body(req: Recorded) = runCatching { Json.parseToJsonElement(req.bodyText).jsonObject }.getOrNull()
        ?: throw Status(400, "body is not a JSON object")

    private fun JsonObject.required(key: String) = str(key)?.takeIf { it.isNotBlank() } ?: throw Status(400, "$key is missing")

    private fun deviceTags(device: String) =
        JsonArray(tagsByDevice[device].orEmpty().toList().mapNotNull { (t, i) -> data.node(t, i)?.let(data::nodeJson) })

    private fun tag(add: Boolean, b: JsonObject): JsonElement {
        b.required("token")
        val device = b.required("deviceId")
        val t = b["tag"] as? JsonObject ?: throw Status(400, "tag is missing")
        val key = (t.int("type") ?: throw Status(400, "tag.type is missing")) to (t.int("id") ?: throw Status(400, "tag.id is missing"))
        data.node(key.first, key.second) ?: throw Status(404, "no tag ${key.first}/${key.second}")
        val set = tagsByDevice.getOrPut(device) { java.util.Collections.synchronizedSet(LinkedHashSet()) }
        if (add) set += key else set -= key
        changed()
        return deviceTags(device)
    }

    private fun feedback(req: Recorded): JsonElement {
        val parts = Multipart.parse(req.body, req.header("content-type")) ?: throw Status(400, "not multipart/form-data")
        fun field(name: String) = parts.firstOrNull { it.name == name && it.fileName == null }?.let { String(it.bytes, Charsets.UTF_8) }
        val text = field("Text")?.takeIf { it.isNotBlank() } ?: throw Status(400, "Text is missing")
        val files = parts.filter { it.name == "files" }.map { FeedbackFile(it.fileName, it.contentType, it.bytes.size) }
        if (files.size > 5) throw Status(400, "at most 5 files")
        received += Feedback(field("Name"), field("Email"), text, files)
        return buildJsonObject { put("received", received.size); put("files", files.size) }
    }

    /** A small solid rectangle whose colour follows from the name. */
    private fun png(name: String): ByteArray {
        val img = BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB)
        val rgb = Color.HSBtoRGB((name.hashCode() and 0xffff) / 65535f, 0.45f, 0.85f)
        for (x in 0 until img.width) for (y in 0 until img.height) img.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}

/** Standalone: `StubServerKt [port]` (default 8080), data from -Dvelneria.stubs.data or stubs/data. */
fun main(args: Array<String>) {
    val s = StubServer(args.getOrNull(0)?.toInt() ?: 8080).start()
    println("Stub server on ${s.baseUrl}")
    println("  velneria.baseUrlV2       = ${s.baseUrl}mobileapi/")
    println("  velneria.baseUrl         = ${s.baseUrl}services/")
    println("  velneria.v1.baseUrl      = ${s.baseUrl}services/android.svc/")
    println("  velneria.v1.logosUrl     = ${s.baseUrl}img/logos/")
    println("  velneria.mediatag.rootUrl = ${s.baseUrl}e/msdkev&")
    println("  velneria.v1.ljUrl        = ${s.baseUrl}lj/interface/flat")
    println("  velneria.v1.evernoteUserStoreUrl = ${s.baseUrl}evernote/edam/user")
    println("  velneria.v1.evernoteNoteStoreUrl = ${s.baseUrl}evernote/edam/note/")
    println("  velneria.v3.baseUrl      = ${s.baseUrl}v3/")
    Thread.currentThread().join()
}
