package com.transsion.tvplayer

import com.transsion.tvdata.bean.BffDubInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Audio languages of the playing title. Each dub is a title of its own, so choosing a language asks
 * the host (through [switchEvents]) to play the dub's subject from the current position.
 */
class AudioLanguageManager {

    /** The dubs of the title and the one playing. */
    data class LanguageState(val dubs: List<BffDubInfo> = emptyList(), val currentDub: BffDubInfo? = null)

    /** A language was chosen: play [newSubjectId] from [seekMs]. */
    data class SwitchEvent(val newSubjectId: String, val seekMs: Long, val language: String)

    private val state = MutableStateFlow(LanguageState())
    private val events = MutableSharedFlow<SwitchEvent>(extraBufferCapacity = 1)
    private var unknownLabel = ""
    private var originalLabel = ""

    /** Labels for a dub without a language name: [unknown], or [original] for the original audio. */
    fun setDefaultLabels(unknown: String, original: String) {
        unknownLabel = unknown
        originalLabel = original
    }

    /** The dubs of the title whose subject [subjectId] is playing. */
    fun setDubs(dubs: List<BffDubInfo>, subjectId: String) {
        val valid = dubs.filter { !it.subjectId.isNullOrBlank() }
        state.value = LanguageState(valid, valid.firstOrNull { it.subjectId == subjectId })
    }

    fun languageState(): StateFlow<LanguageState> = state.asStateFlow()

    fun switchEvents(): Flow<SwitchEvent> = events.asSharedFlow()

    fun hasMultipleLanguages(): Boolean = state.value.dubs.size > 1

    fun options(): List<SettingOption> {
        val current = state.value.currentDub
        return state.value.dubs.map { SettingOption(labelOf(it), it.subjectId.orEmpty(), isSelected = it == current) }
    }

    /** The dub of an option's value (its subject id). */
    fun findDubInfo(value: String): BffDubInfo? = state.value.dubs.firstOrNull { it.subjectId == value }

    /** Switches to [dub] unless it is already playing. */
    fun selectDubInfo(dub: BffDubInfo) {
        val current = state.value
        if (dub == current.currentDub) return
        state.value = current.copy(currentDub = dub)
        events.tryEmit(SwitchEvent(dub.subjectId.orEmpty(), PlayerHolder.getPositionMs(), labelOf(dub)))
    }

    private fun labelOf(dub: BffDubInfo): String =
        dub.lanName?.takeIf { it.isNotBlank() } ?: if (dub.original) originalLabel else unknownLabel
}
