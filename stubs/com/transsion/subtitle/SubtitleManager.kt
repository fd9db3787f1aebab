package com.transsion.subtitle

/** Stand-in for the subtitle SDK's shared controller (see stubs/README.md): nothing is held, so destroy has nothing to free. */
object SubtitleManager {
    class Controller {
        fun destroy() {}
    }

    private val controller = Controller()

    fun getController(): Controller = controller
}
