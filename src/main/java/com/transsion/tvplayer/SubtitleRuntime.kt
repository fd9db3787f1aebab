package com.transsion.tvplayer

import com.transsion.tvdata.bean.BffExtCaption
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Subtitle state of one player view: the captions of the playing stream and the chosen ones. The
 * settings panel changes it, [TvSubtitleRenderer] shows it (see [TvPlayerView.bindSubtitleRuntime]).
 */
class SubtitleRuntime {

    private val _state = MutableStateFlow(CaptionInfo())
    val state: StateFlow<CaptionInfo> = _state.asStateFlow()

    /**
     * New captions for the stream. The primary caption is the one [params] names (by caption id,
     * then by language code), else the first; subtitles are on whenever there are captions.
     */
    fun setCaptions(captions: List<BffExtCaption>, params: PlayerParams? = null) {
        val primary = captions.firstOrNull { !params?.selectId.isNullOrBlank() && it.captionId == params?.selectId }
            ?: captions.firstOrNull { !params?.resolution.isNullOrBlank() && it.languageCode == params?.resolution }
            ?: captions.firstOrNull()
        val old = _state.value
        val secondary = if (old.isBilingual) pickSecondary(captions, primary, old.secondaryCaption) else null
        _state.value = old.copy(
            captions = captions,
            primaryCaption = primary,
            secondaryCaption = secondary,
            isSubtitleEnabled = primary != null
        )
    }

    /**
     * Makes [caption] the primary one. In bilingual mode choosing the secondary caption swaps the
     * two, so both lines stay different.
     */
    fun selectCaption(caption: BffExtCaption) {
        val old = _state.value
        val secondary = when {
            !old.isBilingual -> old.secondaryCaption
            old.secondaryCaption?.captionId == caption.captionId -> old.primaryCaption
            else -> old.secondaryCaption
        }
        _state.value = old.copy(primaryCaption = caption, secondaryCaption = secondary, isSubtitleEnabled = true)
    }

    /** Turning bilingual mode on picks a secondary caption (the first one other than the primary). */
    fun setBilingualEnabled(enabled: Boolean) {
        val old = _state.value
        val secondary = if (enabled) pickSecondary(old.captions, old.primaryCaption, old.secondaryCaption) else old.secondaryCaption
        _state.value = old.copy(isBilingual = enabled, secondaryCaption = secondary)
    }

    private fun pickSecondary(captions: List<BffExtCaption>, primary: BffExtCaption?, current: BffExtCaption?): BffExtCaption? =
        current?.takeIf { c -> c.captionId != primary?.captionId && captions.any { it.captionId == c.captionId } }
            ?: captions.firstOrNull { it.captionId != primary?.captionId }
}
