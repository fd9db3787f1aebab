package com.transsion.ad.hi

/** Stand-in for the HiSavana SDK's init listener (ads stand-in, see stubs/README.md). */
interface AdInitListener {
    fun onInitialized()
}
