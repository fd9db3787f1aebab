package com.transsion.version.update

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The backend's answer to a version check: whether a newer package exists for the running version,
 * whether it must be installed, and where to download it.
 */
@Keep
data class RemoteVersionInfo(
    val hasUpdate: Boolean = false,
    val forceUpdate: Boolean = false,
    val installPkgUrl: String? = null,
    val installPkgVersionCode: Long? = null
) : Serializable
