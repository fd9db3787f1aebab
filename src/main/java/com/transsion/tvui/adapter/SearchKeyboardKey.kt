/*
 * A key is either a CharKey holding one string, compared by that string, or the single Special
 * object.
 */
package com.transsion.tvui.adapter

/**
 * A key of the on-screen keyboard ([SearchKeyboardAdapter]; the search page and the region switch):
 * one character, or the single wide key after the characters, which types a space.
 */
sealed class SearchKeyboardKey {
    data class CharKey(val character: String) : SearchKeyboardKey()

    object Special : SearchKeyboardKey()
}
