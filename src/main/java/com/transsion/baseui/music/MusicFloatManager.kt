/*
 * One lazily created instance, shared by all callers, holds the only state: the current floating
 * item, which others read to see whether one exists.
 */
package com.transsion.baseui.music

/**
 * The floating music player's state: the item it holds, if any. This app has no music player, so
 * nothing sets an item and [currentItem] stays null unless a caller sets one.
 */
class MusicFloatManager private constructor() {

    /** A floating item; [isInBackground] is true while the app is in the background. */
    class FloatItem {
        var isInBackground: Boolean = false
    }

    var currentItem: FloatItem? = null

    companion object {
        @JvmStatic
        val instance: MusicFloatManager by lazy { MusicFloatManager() }
    }
}
