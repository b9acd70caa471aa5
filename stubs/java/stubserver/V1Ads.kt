// Stands in for v1's own ad system (the feeds and statistics behind GetAdvUrls). Loads
// stubs/data/v1/ads.json once and computes from it: the settings GetAdvUrls answers (statistics
// URL, update period, list place, each feed's hash and source URLs); each feed's hash (plain text
// with <hash>, changing with the feed); each feed's source (a banner plist without the API's
// envelope: campaign dates around today, banner images, and the full-screen ad's graphics fading
// in over a second); and the statistics POST (form field p), whose events it records when every
// event's hash checks out.
package stubserver

import kotlinx.serialization.json.*
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList

internal class V1Ads(dir: File, private val base: String) {
    /** Statistics events received, each as its keys and values (BannerID, EventID, Count, ...). */
    val events = CopyOnWriteArrayList<Map<String, String>>()

    private val ads = Json.parseToJsonElement(File(dir, "v1/ads.json").readText()).jsonObject
    private val feeds = ads["feeds"]!!.jsonObject
    /** GetAdvUrls' keys for each feed's hash and source URLs. */
    private val keys = mapOf("adv" to listOf("AdvHashURL", "AdvSource"), "pixel" to listOf("PixselSourceHashURL", "PixselSourceURL"),
        "pixelList" to listOf("PixselForListSourceHashURL", "PixselForListSourceURL"), "list" to listOf("AdvForListSourceHashURL", "AdvForListSourceURL"))

    private fun banners(feed: String) = feeds[feed]!!.jsonObject.objects("banners")
    private fun img(name: String) = "${base}img/v1-ad-$name.png"

    val imageNames: List<String>
        get() = feeds.keys.flatMap { banners(it) }.flatMap { b ->
            val id = b.int("id")
            listOf("$id", "$id-l") + b.objects("graphics").indices.map { "$id-${it + 1}" }
        }.map { "v1-ad-$it" }

    /** The body of GetAdvUrls. */
    fun urls(): Map<String, Any?> = mapOf("AdvStatistics" to "${base}v1ads/stat", "UpdatePeriod" to ads.int("updatePeriod"),
        "AdvInListPlace" to ads.int("listPlace")) + feeds.keys.flatMap { f -> keys.getValue(f).zip(listOf("hash", "source")) { k, v -> k to "${base}v1ads/$f/$v" } }

    private fun banner(b: JsonObject, platform: String): Map<String, Any?> {
        val id = b.int("id")
        val (from, to) = Instant.now().let { it - Duration.ofDays(7) to it + Duration.ofDays(7) }
        val graphics = b.objects("graphics")
        val elements = graphics.mapIndexed { n, g -> mapOf("SourceURL" to img("$id-${n + 1}"), "ActionID" to g.str("action"), "ActionURL" to g.str("url")) }
        fun state(alpha: Double) = graphics.map { g -> mapOf("Alpha" to alpha, "Size" to 1.0, "Rotate" to 0.0, "X" to g.int("x"), "Y" to g.int("y")) }
        val animation = mapOf("AnimationStep0" to mapOf("NextAnimation" to "AnimationStep1", "AnimationTime" to 0, "ObjectState" to state(0.0)),
            "AnimationStep1" to mapOf("NextAnimation" to "", "AnimationTime" to 1, "ObjectState" to state(1.0))).takeIf { graphics.isNotEmpty() }
        return mapOf("BannerID" to "$id", "CompaignID" to b.str("campaign"), "BannerPlatformID" to platform, "ShowPerCompaign" to b.int("shows"),
            "CampaignBeginDate" to from, "CampaignEndDate" to to, "ShowBannerBeginDate" to from, "ShowBannerEndDate" to to,
            "FrequencyTargetingPeriod" to b.str("period"), "FrequencyTargetingCount" to b.str("perPeriod"), "ShowForBanner" to b.int("shows"),
            "UserTargeting" to b.str("pages"), "BannerKind" to 1, "BannerType" to b.int("type"), "ImageURL" to img("$id"), "ImageURL_L" to img("$id-l"),
            "ActionURL" to b.str("action"), "GraphicsElement" to elements.takeIf { it.isNotEmpty() }, "GraphicsElement_L" to elements.takeIf { it.isNotEmpty() },
            "Animation" to animation, "Animation_L" to animation)
    }

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The statistics report: every event's Hash is md5(BannerID + the app's salt + EventBeginDate). */
    private fun stat(p: String?): Boolean {
        val list = Regex("<dict>(.*?)</dict>").findAll(p.orEmpty().substringAfter("<key>EventArray</key>")).map { d ->
            Regex("<key>([^<]+)</key><[a-z]+>([^<]*)</[a-z]+>").findAll(d.groupValues[1]).associate { it.groupValues[1] to it.groupValues[2] }
        }.toList()
        if (list.isEmpty() || list.any { it["Hash"] != md5("${it["BannerID"]}<HASH_SALT>${it["EventBeginDate"]}") }) return false
        events += list
        return true
    }

    /** The answer to `v1ads/<feed>/hash`, `v1ads/<feed>/source` and POST `v1ads/stat` (form [form]): content type and body. */
    fun reply(method: String, path: String, form: Map<String, String>): Pair<String, ByteArray> {
        val (feed, what) = path.split('/').let { it[0] to it.getOrNull(1) }
        return when {
            method == "POST" && feed == "stat" -> if (stat(form["p"])) "text/plain" to ByteArray(0) else throw Status(400, "bad statistics report")
            feed !in feeds -> throw Status(404, "no ad feed $feed")
            what == "hash" -> "text/plain" to "<hash>${Integer.toHexString(feeds[feed].toString().hashCode())}</hash>".toByteArray()
            what == "source" -> "text/xml; charset=utf-8" to feeds[feed]!!.jsonObject.let { f ->
                val platform = f.int("platform").toString()
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" +
                    plist(mapOf("Version" to "1.0", "BannerPlatformID" to platform, "Banners" to banners(feed).map { banner(it, platform) })) + "</plist>"
            }.toByteArray()
            else -> throw Status(404, "unknown ad call $path")
        }
    }
}
