/*
 * Declares an empty Provider interface and a provide function on the companion object, which Java
 * code can call as a static method.
 */
package com.transsion.baselib.utils

class UtilsHolder {

    interface Provider
    companion object {
        @JvmStatic
        fun provide(provider: UtilsHolder): Provider {
            throw NullPointerException()
        }
    }
}
