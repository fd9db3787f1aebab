/*
 * Keeps the reporting fields of the title being played and sends one event for each playback
 * moment through EventTracker. Calls to update and updatePayload, and progress updates, fill a
 * shared map, and every event carries all of that map at the moment it is sent. This means the
 * order of calls matters: fields set after an event do not appear on it, and a field keeps its
 * last value until it is written again. Progress is stored but sends no event of its own.
 */
package tracking

import com.transsion.tvplayer.StreamInfo

/**
 * 详情页播放的聚合打点：记住当前作品的上报字段，播放中的各个节点（起播、暂停、缓冲、进度、完播、出错、换源、停止）
 * 各报一条事件（[EventTracker]，此处只写日志）。
 */
class PlaybackTracker {
    /**
     * Only grows and is overwritten key by key; nothing here clears it, so fields from an earlier
     * title stay until they are replaced.
     */
    private val fields = mutableMapOf<String, Any?>()

    /**
     * Meant to be called before the first event of a title; events sent before it lack these
     * fields.
     */
    fun update(pageFrom: String, subjectId: String, subjectType: Int, sourcePage: String, hasResource: Boolean?, sourceTypeFlag: Int) {
        // putAll overwrites the six keys and leaves the rest, such as pay_type or position_ms,
        // untouched.
        fields.putAll(
            mapOf(
                "page_from" to pageFrom, "content_id" to subjectId, "subject_type" to subjectType,
                "source_page" to sourcePage, "has_resource" to hasResource, "source_type" to sourceTypeFlag,
            )
        )
    }

    /**
     * Adds the payment fields; they reach only the events sent after this call.
     */
    fun updatePayload(payTypeCode: Int, bizCode: String, canWatch: Boolean) {
        fields.putAll(mapOf("pay_type" to payTypeCode, "biz_code" to bizCode, "can_watch" to canWatch))
    }

    /**
     * Besides the shared fields, the event carries the source that stopped playback.
     */
    fun stop(source: String) = report("play_stop", "source" to source)

    fun trackPlay() = report("play_start")

    fun trackPause() = report("play_pause")

    fun trackPrepared() = report("play_prepared")

    fun trackReady() = report("play_ready")

    fun trackBuffering() = report("play_buffering")

    /**
     * Sends no event; the latest position and duration ride along on the next event sent, for
     * example play_pause.
     */
    fun trackProgress(positionMs: Long, durationMs: Long) {
        fields["position_ms"] = positionMs
        fields["duration_ms"] = durationMs
    }

    fun trackCompletion() = report("play_completion")

    /**
     * The error code goes on as "code", next to the stored fields.
     */
    fun trackError(errorCode: Int) = report("play_error", "code" to errorCode)

    /**
     * Adds the new stream's id and resolution to this one event only; they are not stored in
     * fields.
     */
    fun trackStreamSwitch(stream: StreamInfo) = report("play_stream_switch", "stream_id" to stream.streamId, "resolution" to stream.resolution)

    /**
     * fields + extra makes a new map in which the extra pairs win on the same key, for example a
     * "code" pair would replace a stored "code"; fields itself is not changed.
     */
    private fun report(event: String, vararg extra: Pair<String, Any?>) {
        EventTracker.report(event, fields + extra)
    }
}
