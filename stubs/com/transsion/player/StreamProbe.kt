package com.transsion.player

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer

/**
 * Part of the player engine stand-in (see [StandInPlayer]): reads a stream document for what the
 * stand-in needs, its duration, whether it is live, and its video frame sizes. Understands an HLS
 * playlist (master or media), a DASH manifest and an MP4 file header.
 */
internal object StreamProbe {

    class Result(val durationMs: Long, val live: Boolean, val videoSizes: List<Pair<Int, Int>>)

    private const val MAX_BYTES = 8 shl 20

    /** @throws IOException when the URL can't be read or the document is none of the known kinds */
    fun probe(url: String, headers: Map<String, String>, connectTimeoutMs: Int, readTimeoutMs: Int): Result {
        val bytes = fetch(url, headers, connectTimeoutMs, readTimeoutMs)
        val text = String(bytes, 0, minOf(bytes.size, 4096), Charsets.UTF_8).trimStart('\uFEFF', ' ', '\n', '\r')
        return when {
            text.startsWith("#EXTM3U") -> hls(url, String(bytes, Charsets.UTF_8), headers, connectTimeoutMs, readTimeoutMs)
            text.contains("<MPD") -> dash(String(bytes, Charsets.UTF_8))
            bytes.size > 8 && String(bytes, 4, 4, Charsets.ISO_8859_1) == "ftyp" -> mp4(ByteBuffer.wrap(bytes))
            else -> throw IOException("unknown stream document: $url")
        }
    }

    private fun fetch(url: String, headers: Map<String, String>, connectTimeoutMs: Int, readTimeoutMs: Int): ByteArray {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = connectTimeoutMs
            conn.readTimeout = readTimeoutMs
            headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("http $code: $url")
            return conn.inputStream.use { input ->
                val out = java.io.ByteArrayOutputStream()
                val buf = ByteArray(8192)
                while (out.size() < MAX_BYTES) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                }
                out.toByteArray()
            }
        } finally {
            conn.disconnect()
        }
    }

    private fun hls(url: String, text: String, headers: Map<String, String>, connectMs: Int, readMs: Int): Result {
        val lines = text.lines().map { it.trim() }
        val variants = lines.indices.filter { lines[it].startsWith("#EXT-X-STREAM-INF") }
        if (variants.isNotEmpty()) {
            // A master playlist: one video track a variant; the duration is the first variant's.
            val sizes = variants.map { i ->
                Regex("RESOLUTION=(\\d+)x(\\d+)").find(lines[i])
                    ?.let { it.groupValues[1].toInt() to it.groupValues[2].toInt() } ?: (0 to 0)
            }
            val uri = lines.drop(variants.first() + 1).firstOrNull { it.isNotEmpty() && !it.startsWith("#") }
                ?: throw IOException("master playlist without a variant URI: $url")
            val media = String(fetch(URL(URL(url), uri).toString(), headers, connectMs, readMs), Charsets.UTF_8)
            val mediaResult = hls(url, media, headers, connectMs, readMs)
            return Result(mediaResult.durationMs, mediaResult.live, sizes)
        }
        val seconds = lines.filter { it.startsWith("#EXTINF:") }
            .sumOf { it.removePrefix("#EXTINF:").substringBefore(',').toDoubleOrNull() ?: 0.0 }
        return Result((seconds * 1000).toLong(), !text.contains("#EXT-X-ENDLIST"), listOf(0 to 0))
    }

    private fun dash(text: String): Result {
        val duration = Regex("mediaPresentationDuration=\"PT(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?\"").find(text)
        val ms = duration?.let { m ->
            val (h, min, s) = m.destructured
            ((h.toDoubleOrNull() ?: 0.0) * 3600 + (min.toDoubleOrNull() ?: 0.0) * 60 + (s.toDoubleOrNull() ?: 0.0)) * 1000
        }?.toLong() ?: 0L
        val sizes = Regex("<Representation[^>]*>").findAll(text).mapNotNull { tag ->
            val h = Regex("height=\"(\\d+)\"").find(tag.value)?.groupValues?.get(1)?.toInt() ?: return@mapNotNull null
            val w = Regex("width=\"(\\d+)\"").find(tag.value)?.groupValues?.get(1)?.toInt() ?: 0
            w to h
        }.toList()
        return Result(ms, text.contains("type=\"dynamic\""), sizes.ifEmpty { listOf(0 to 0) })
    }

    /** Walks the MP4 boxes: moov/mvhd gives the duration, each moov/trak/tkhd a frame size. */
    private fun mp4(buf: ByteBuffer): Result {
        var durationMs = 0L
        val sizes = mutableListOf<Pair<Int, Int>>()
        fun walk(start: Int, end: Int) {
            var pos = start
            while (pos + 8 <= end) {
                val size = buf.getInt(pos).toLong() and 0xffffffffL
                val type = String(ByteArray(4) { buf.get(pos + 4 + it) }, Charsets.ISO_8859_1)
                val boxEnd = if (size == 0L) end else minOf(end.toLong(), pos + size).toInt()
                if (size in 1..7) return
                when (type) {
                    "moov", "trak" -> walk(pos + 8, boxEnd)
                    "mvhd" -> {
                        val v1 = buf.get(pos + 8).toInt() == 1
                        val timescale = buf.getInt(pos + if (v1) 28 else 20).toLong()
                        val duration = if (v1) buf.getLong(pos + 32) else buf.getInt(pos + 24).toLong() and 0xffffffffL
                        if (timescale > 0) durationMs = duration * 1000 / timescale
                    }
                    "tkhd" -> {
                        val w = buf.getInt(boxEnd - 8) ushr 16
                        val h = buf.getInt(boxEnd - 4) ushr 16
                        if (w > 0 && h > 0) sizes.add(w to h)
                    }
                }
                pos = boxEnd
            }
        }
        walk(0, buf.limit())
        return Result(durationMs, false, sizes.ifEmpty { listOf(0 to 0) })
    }
}
