package com.transsion.version.update

import java.io.Serializable

/** The server's answer to the version check: whether a newer build exists, whether it is forced, and where it is. */
data class RemoteVersionInfo(
    val hasUpdate: Boolean = false,
    val forceUpdate: Boolean = false,
    val installPkgUrl: String? = null,
    val installPkgVersionCode: Number? = null,
) : Serializable
