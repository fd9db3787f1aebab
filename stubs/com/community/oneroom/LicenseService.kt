package com.community.oneroom

import android.content.Context

/**
 * Stand-in for the licence service (see stubs/README.md). There is no licence server here and no key: the licence
 * is never valid, so [isLicensed] is false and [checkLicenseStatus] answers "not valid".
 */
class LicenseService(private val context: Context) {

    interface ValidationCallback {
        fun onSuccess(valid: Boolean, message: String?)
        fun onError(message: String?)
    }

    fun isLicensed(): Boolean = false

    fun checkLicenseStatus(callback: ValidationCallback) {
        callback.onSuccess(false, "License expired or invalid")
    }
}
