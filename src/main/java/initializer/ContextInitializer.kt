/*
 * Initialises utilcode's Utils with the application taken from whatever context is passed, so an
 * Activity works as the argument too.
 */
package initializer

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * Makes sure the app-wide helpers (utilcode's Utils, and the stores over it such as MMKV) hold the
 * application before a screen reads them.
 */
object ContextInitializer {
    fun attach(context: Context) {
        Utils.init(context.applicationContext as Application)
    }
}
