/*
 * Takes each emitted string and discards it, so no view or state changes.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal object NoOpTextCollector : FlowCollector<String> {

    override suspend fun emit(value: String) {
        consume(value)
    }

    private fun consume(text: String) {
        // 只消费，不做任何处理。
    }
}
