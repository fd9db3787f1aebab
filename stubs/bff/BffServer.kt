package bff

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import network.ServiceGenerator
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Stand-in for the content backend ("BFF"): a small HTTP server on 127.0.0.1 answering the paths
 * of the app's service interfaces (api.*) from its catalogue (catalogue.json beside it) and serving
 * the caption files (*.srt). Answers are computed from the data: search matches the keyword, lists
 * page and filter, matches change status with time. VIP orders stay unpaid and the user stays a
 * visitor unless a test calls [markPaid] / [login].
 */
class BffServer private constructor() {
    private val data: JsonObject = JsonParser.parseString(resource("catalogue.json")).asJsonObject
    private val subjects = data["subjects"].asJsonArray.map { it.asJsonObject }
    private val startedAt = System.currentTimeMillis()
    private val orders = LinkedHashMap<String, Boolean>()
    @Volatile
    private var user: String? = null
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { ex -> ex.use { answer(it) } }
        server.start()
    }

    /** Marks an order paid, as the payment side would. */
    fun markPaid(tradingOrderId: String) = synchronized(orders) { orders[tradingOrderId] = true }

    /** Marks every order unpaid again, so that a test starts from a free visitor whatever ran before. */
    fun markAllUnpaid() = synchronized(orders) { orders.replaceAll { _, _ -> false } }

    /** Signs a user in, as the QR / phone sign-in would. */
    fun login(uid: String) { user = uid }

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        val q = params(ex.requestURI.rawQuery) + if (ex.requestMethod == "POST") params(ex.requestBody.readBytes().decodeToString()) else emptyMap()
        if (path.startsWith("captions/")) return send(ex, 200, resource(path.removePrefix("captions/")), "text/plain")
        if (path.startsWith("media/") || path.startsWith("live/")) return send(ex, 200, playlist(path), "application/vnd.apple.mpegurl")
        // The update package the version check points at (not a real APK).
        if (path.startsWith("apk/")) return send(ex, 200, "stand-in package $path", "application/vnd.android.package-archive")
        val body = runCatching { route(path, q) }.getOrElse { error(400, it.message ?: "bad request") }
        send(ex, 200, gson.toJson(body), "application/json")
    }

    private fun route(path: String, q: Map<String, String>): Any = when (path) {
        "tv/tabs" -> ok("tabs" to data["tabs"])
        "tv/filter/items" -> channelOf(q.getValue("tabId"))?.let { ok("channelId" to it, "items" to data["filters"]) } ?: error(404, "no such tab")
        "tv/filter/list" -> page(filterList(q), q)
        "tv/operating" -> data.getAsJsonObject("operating")[q["tabId"]]?.let { ok("items" to operating(it.asJsonArray)) } ?: error(404, "no such tab")
        "tv/search/rank" -> ok("everyoneSearch" to data["hotWords"].asJsonArray.map { mapOf("title" to it.asString) })
        "tv/search/suggest" -> ok("items" to visible().map { it.str("title") }.filter { it.startsWith(q["keyword"].orEmpty(), true) }
            .take(q["limit"]?.toInt() ?: 10).map { mapOf("word" to it) })
        "tv/search" -> search(q)
        "tv/subject" -> subject(q)?.let { ok(it) } ?: error(404, "no such subject")
        "tv/subject/seasons" -> subject(q)?.let { s -> ok("seasons" to seasons(s).map { (se, eps) -> mapOf("se" to se, "allEp" to (1..eps).toList(), "maxEp" to eps) }) } ?: error(404, "no such subject")
        "tv/subject/play-info" -> playInfo(q)
        "tv/subject/captions" -> ok("captions" to data["captions"].asJsonArray.map { it.asJsonObject }.map { c ->
            mapOf("captionId" to "${q["streamId"]}_${c.str("languageCode")}", "language" to c.str("language"), "languageCode" to c.str("languageCode"), "url" to "${baseUrl}captions/${c.str("file")}") })
        "tv/subject/dubs" -> subject(q)?.let { s -> ok("items" to s.list("dubs").mapNotNull { find(it) }.map { d ->
            mapOf("subjectId" to d.str("subjectId"), "lanName" to (d.str("lanName").ifEmpty { "English" }), "lanCode" to (d.str("lanCode").ifEmpty { "en" }), "original" to (d.str("subjectId") == s.str("subjectId"))) }) } ?: error(404, "no such subject")
        "tv/subject/rec" -> subject(q)?.let { s -> page(visible().filter { it.int("subjectType") == s.int("subjectType") && it.str("subjectId") != s.str("subjectId") }, q) } ?: error(404, "no such subject")
        "tv/subject/resources" -> subject(q)?.let { s -> page(episodes(s, null), q) } ?: error(404, "no such subject")
        "tv/subject/season-resources" -> subject(q)?.let { s -> page(episodes(s, q["se"]?.toInt()).filter { e ->
            (q["epFrom"]?.toInt() ?: 0) <= e["ep"]!! && e["ep"]!! <= (q["epTo"]?.toInt() ?: Int.MAX_VALUE) }, q) } ?: error(404, "no such subject")
        // Version check: newer when the catalogue's version code is above the caller's.
        "tv/version" -> data.getAsJsonObject("version").let { v ->
            val newer = v["versionCode"].asLong > (q["versionCode"]?.toLongOrNull() ?: 0)
            ok("hasUpdate" to newer, "forceUpdate" to (newer && v.bool("forceUpdate")), "installPkgUrl" to "${baseUrl}apk/${v.str("versionName")}.apk",
                "installPkgVersionCode" to v["versionCode"].asLong)
        }
        "tv/user/info" -> ok("uid" to (user ?: "visitor"), "userType" to if (user == null) 0 else 1, "isVip" to isVip(), "nickname" to (user ?: ""))
        "tv/sport/aggregate" -> data.getAsJsonObject("sport").let { ok("matchName" to it["matchName"], "matchList" to it["matches"].asJsonArray.map { m -> match(m.asJsonObject) }) }
        "tv/sport/detail" -> data.getAsJsonObject("sport")["matches"].asJsonArray.map { it.asJsonObject }.firstOrNull { it.str("id") == q["matchId"] }
            ?.let { ok("match" to match(it)) } ?: error(404, "no such match")
        "tv/vip/user" -> ok("isVip" to isVip())
        "tv/vip/migrate" -> if (user == null) error(401, "not signed in") else ok("transferSeconds" to "0", "executed" to false)
        "tv/vip/skus" -> ok("items" to data["skus"])
        "tv/vip/order" -> data["skus"].asJsonArray.firstOrNull { it.asJsonObject.str("skuId") == q["skuId"] }?.let {
            val id = synchronized(orders) { "order${orders.size + 1}".also { orders[it] = false } }
            ok("tradingOrderId" to id, "txnId" to "txn_$id", "webUrl" to "${baseUrl}pay/$id", "webUrlExpireSeconds" to 600)
        } ?: error(404, "no such plan")
        "tv/vip/order/status" -> synchronized(orders) { orders[q["tradingOrderId"]] }?.let { paid ->
            ok("pollingPerSeconds" to 3, "pollingExpireSeconds" to 120, "purchaseResult" to if (paid) "PurchaseResultSuccess" else "PurchaseResultUnPay")
        } ?: error(404, "no such order")
        else -> error(404, "no such path: $path")
    }

    /**
     * The stream document at a play-info or live-line URL: an HLS playlist of 10 s segments, as long as the title
     * (media/<subjectId>/<se>/<ep>/<r>.mp4), or a live one with no end (live/<matchId>/<line>.m3u8). No media is served.
     */
    private fun playlist(path: String): String {
        val seconds = if (path.startsWith("media/")) find(path.split('/')[1])?.int("durationS") ?: 0 else 60
        val segments = (0 until (seconds + 9) / 10).joinToString("") { "#EXTINF:${minOf(10, seconds - it * 10)},\nseg$it.ts\n" }
        return "#EXTM3U\n#EXT-X-TARGETDURATION:10\n$segments" + if (path.startsWith("media/")) "#EXT-X-ENDLIST\n" else ""
    }

    private fun isVip() = synchronized(orders) { orders.values.any { it } }

    private fun channelOf(tabId: String) = data.getAsJsonObject("channels")[tabId]?.asInt

    private fun visible() = subjects.filter { !it.bool("hidden") }

    private fun find(id: String) = subjects.firstOrNull { it.str("subjectId") == id }

    private fun subject(q: Map<String, String>) = find(q["subjectId"].orEmpty())?.let { out(it) }

    /** A subject as the app reads it (cover pictures made from its id). */
    private fun out(s: JsonObject) = s.deepCopy().apply {
        val id = str("subjectId")
        add("cover", gson.toJsonTree(mapOf("url" to "${baseUrl}img/$id.jpg", "thumbnail" to "${baseUrl}img/${id}_s.jpg", "width" to 1280, "height" to 720)))
        addProperty("totalEpisode", seasons(this).sumOf { it.second }); addProperty("hasStream", true); addProperty("hasResource", true)
    }

    private fun seasons(s: JsonObject) = s["seasons"].asJsonArray.map { it.asJsonObject.int("se") to it.asJsonObject.int("eps") }

    private fun episodes(s: JsonObject, se: Int?) = seasons(s).filter { se == null || it.first == se }.flatMap { (n, eps) -> (1..eps).map { mapOf("se" to n, "ep" to it) } }

    private fun filterList(q: Map<String, String>): List<JsonObject> {
        val list = visible().filter { s ->
            s.int("channel") == q["channelId"]?.toInt() &&
                q["genre"].isNullOrEmpty().or(s.str("genre") == q["genre"]) &&
                q["country"].isNullOrEmpty().or(s.str("country") == q["country"]) &&
                q["year"].isNullOrEmpty().or(s.str("releaseDate").startsWith(q["year"].orEmpty())) &&
                q["keyword"].isNullOrEmpty().or(s.str("title").contains(q["keyword"].orEmpty(), true))
        }
        return when (q["sort"]) {
            "Latest" -> list.sortedByDescending { it.str("releaseDate") }
            "Rating" -> list.sortedByDescending { it.str("imdbRatingValue").toDoubleOrNull() ?: 0.0 }
            else -> list.sortedByDescending { it.int("hot") }
        }
    }

    private fun search(q: Map<String, String>): Any {
        val found = visible().filter { it.str("title").contains(q["keyword"].orEmpty().trim(), true) }
        val names = mapOf(1 to "Movies", 2 to "TV Shows", 5 to "Kids", 7 to "Short TV")
        val tabs = listOf(mapOf("subjectType" to 0, "name" to "All")) + found.map { it.int("subjectType") }.distinct().sorted().map { mapOf("subjectType" to it, "name" to names[it]) }
        val type = q["subjectType"]?.toInt() ?: 0
        return page(found.filter { type == 0 || it.int("subjectType") == type }, q).also { it.getAsJsonObject("data").add("tabs", gson.toJsonTree(tabs)) }
    }

    /** One page (page from 1, perPage) of a list, with its pager. */
    private fun page(all: List<Any>, q: Map<String, String>): JsonObject {
        val page = q["page"]?.toIntOrNull() ?: 1
        val size = q["perPage"]?.toIntOrNull() ?: 20
        val items = all.drop((page - 1) * size).take(size).map { if (it is JsonObject) out(it) else it }
        val more = page * size < all.size
        return ok("items" to items, "pager" to mapOf("hasMore" to more, "page" to "$page", "nextPage" to if (more) "${page + 1}" else null))
    }

    private fun playInfo(q: Map<String, String>): Any {
        val s = find(q["subjectId"].orEmpty()) ?: return error(404, "no such subject")
        val se = q["se"]?.toInt() ?: seasons(s).first().first
        val ep = q["ep"]?.toInt() ?: 1
        if (episodes(s, se).none { it["ep"] == ep }) return error(404, "no such episode")
        val res = s["resolutions"].asJsonArray.map { it.asInt }
        val streams = res.mapIndexed { i, r ->
            mapOf("id" to "${s.str("subjectId")}_${se}_${ep}_$r", "url" to "${baseUrl}media/${s.str("subjectId")}/$se/$ep/$r.mp4", "format" to "MP4",
                "resolutions" to "${r}p", "resolution" to "${r}p", "duration" to s.int("durationS"), "sortIndex" to i, "season" to se, "episode" to ep)
        }
        return ok("streams" to streams, "resources" to emptyList<Any>())
    }

    private fun match(m: JsonObject): Map<String, Any?> {
        val start = startedAt + m.int("startOffsetMin") * 60_000L
        val now = System.currentTimeMillis()
        val status = when { now < start -> "MatchNotStart"; now < start + m.int("durationMin") * 60_000L -> "MatchIng"; else -> "MatchEnded" }
        val lines = if (status == "MatchNotStart") emptyList() else listOf("HD", "SD").map { mapOf("id" to "${m.str("id")}_$it", "title" to it, "path" to "${baseUrl}live/${m.str("id")}/$it.m3u8") }
        return mapOf("id" to m.str("id"), "status" to status, "startTime" to "$start", "matchRound" to m.str("matchRound"), "league" to m.str("league"),
            "team1" to m["team1"], "team2" to m["team2"], "playPath" to lines.firstOrNull()?.get("path"), "playSource" to lines)
    }

    private fun ok(vararg fields: Pair<String, Any?>) = ok(gson.toJsonTree(mapOf(*fields)))
    private fun ok(d: JsonElement) = JsonObject().apply { addProperty("code", 0); addProperty("message", "ok"); add("data", d) }
    private fun error(code: Int, message: String) = JsonObject().apply { addProperty("code", code); addProperty("message", message) }

    companion object {
        private val gson = Gson()

        @Volatile
        private var instance: BffServer? = null

        /** Starts the server once per JVM on a free port and points the app's base URL at it. */
        @JvmStatic
        fun ensureStarted(): BffServer = instance ?: synchronized(this) {
            instance ?: BffServer().also {
                System.setProperty(ServiceGenerator.BASE_URL_PROPERTY, it.baseUrl)
                instance = it
            }
        }

        private fun resource(name: String) = BffServer::class.java.getResourceAsStream(name)?.use { it.readBytes().decodeToString() }
            ?: error("missing stand-in data: $name")

        private fun params(raw: String?) = raw.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        private fun send(ex: HttpExchange, status: Int, body: String, type: String) {
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }

        private fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        private fun JsonObject.int(k: String) = get(k)?.asInt ?: 0
        private fun JsonObject.bool(k: String) = get(k)?.asBoolean ?: false
        private fun JsonObject.list(k: String) = get(k)?.asJsonArray?.map { it.asString }.orEmpty()
    }

    private fun operating(rows: JsonArray) = rows.map { it.asJsonObject.deepCopy() }.onEach { row ->
        row.remove("subjects")?.asJsonArray?.let { ids -> row.add("subjects", gson.toJsonTree(ids.mapNotNull { find(it.asString)?.let(::out) })) }
        row.get("icons")?.asJsonArray?.forEach { i -> i.asJsonObject.add("image", gson.toJsonTree(mapOf("url" to "${baseUrl}img/icon.png", "width" to 200, "height" to 120))) }
    }
}
