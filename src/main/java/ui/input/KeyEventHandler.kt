/*
 * Compose modifier node that answers key events through two replaceable callbacks: onPreKeyEvent
 * calls the pre-event callback, onKeyEvent the main one, each returning false when its callback is
 * null. The setters swap callbacks on the existing node.
 */
package ui.input

import androidx.compose.ui.Modifier

/**
 * 定义一个类接收KeyEvent事件
 * @param onPreEvent 一个在触发onKeyEvent动作前执行的副作用函数
 * @param onEvent 一个要执行的函数对象
 */
class KeyEventHandler(private var onEvent: ((KeyEvent) -> Boolean)?, private var onPreEvent: ((KeyEvent) -> Boolean)?) :
    Modifier.Node(), KeyInputHandler {

    override fun onPreKeyEvent(event: KeyEvent): Boolean {
        return onPreEvent?.invoke(event) ?: false
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {
        return onEvent?.invoke(event) ?: false
    }

    fun setOnEvent(onEvent: ((KeyEvent) -> Boolean)?) {
        this.onEvent = onEvent
    }

    fun setOnPreEvent(onPreEvent: ((KeyEvent) -> Boolean)?) {
        this.onPreEvent = onPreEvent
    }
}
