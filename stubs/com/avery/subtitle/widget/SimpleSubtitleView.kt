package com.avery.subtitle.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView
import subtitle.SubtitleViewCallback
import java.io.File
import java.nio.charset.Charset

/**
 * Stand-in for the subtitle library's SimpleSubtitleView (the form the app calls): a text view
 * that loads an SRT or WebVTT file and, while turned on, shows the cue at the position its
 * [SubtitleViewCallback] reports, checked every [TICK_MS].
 */
class SimpleSubtitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private class Cue(val startMs: Long, val endMs: Long, val text: String)

    private val handler = Handler(Looper.getMainLooper())
    private var callback: SubtitleViewCallback? = null
    private var cues: List<Cue> = emptyList()
    private var subtitlePath: String? = null
    private var off = true
    private val tick = object : Runnable {
        override fun run() {
            refreshImmediately()
            if (!off) handler.postDelayed(this, TICK_MS)
        }
    }

    /** @param startNow show cues at once; otherwise the view stays off until [turnOff] (false) */
    fun initSubtitle(callback: SubtitleViewCallback, startNow: Boolean) {
        this.callback = callback
        turnOff(!startNow)
    }

    fun setSubtitlePath(path: String, encoding: String) {
        subtitlePath = path
    }

    /** Parses the file at [path]; [onResult] gets whether it held any cue. */
    fun selectSubtitle(path: String, encoding: String, onResult: (Boolean) -> Unit) {
        subtitlePath = path
        cues = runCatching { parse(File(path).readText(Charset.forName(encoding))) }.getOrDefault(emptyList())
        onResult(cues.isNotEmpty())
    }

    fun turnOff(off: Boolean) {
        this.off = off
        handler.removeCallbacks(tick)
        if (off) text = "" else handler.post(tick)
    }

    fun closeBg() {
        background = null
    }

    fun refreshImmediately() {
        val position = callback?.getCurrentPosition() ?: return
        text = if (off) "" else cues.firstOrNull { position >= it.startMs && position < it.endMs }?.text.orEmpty()
    }

    fun reset() {
        turnOff(true)
        cues = emptyList()
        subtitlePath = null
    }

    private fun parse(content: String): List<Cue> {
        val result = mutableListOf<Cue>()
        val blocks = content.replace("\r\n", "\n").replace('\r', '\n').split(Regex("\n\\s*\n"))
        for (block in blocks) {
            val lines = block.lines()
            val timeIndex = lines.indexOfFirst { it.contains("-->") }
            if (timeIndex < 0) continue
            val match = TIME_LINE.find(lines[timeIndex]) ?: continue
            val text = lines.drop(timeIndex + 1).filter { it.isNotBlank() }
                .joinToString("\n") { it.replace(TAG, "").trim() }
            if (text.isEmpty()) continue
            val g = match.groupValues
            result.add(Cue(toMs(g[1], g[2], g[3], g[4]), toMs(g[5], g[6], g[7], g[8]), text))
        }
        return result.sortedBy { it.startMs }
    }

    private fun toMs(h: String, m: String, s: String, ms: String): Long =
        ((h.toLongOrNull() ?: 0L) * 3600 + m.toLong() * 60 + s.toLong()) * 1000 + ms.toLong()

    companion object {
        private const val TICK_MS = 100L
        /** SRT "00:01:02,500 --> 00:01:04,000" or WebVTT "01:02.500 --> 01:04.000". */
        private val TIME_LINE = Regex(
            "(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})"
        )
        private val TAG = Regex("<[^>]+>|\\{\\\\[^}]*\\}")
    }
}
