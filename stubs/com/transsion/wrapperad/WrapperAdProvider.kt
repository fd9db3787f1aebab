package com.transsion.wrapperad

/**
 * Stand-in for the ad SDK wrapper's H5 click hook (ads stand-in, see stubs/README.md): an ad click whose target is
 * an H5 page is first offered to the interceptor (url, pending transition); true means it was handled.
 */
object WrapperAdProvider {
    var h5ClickInterceptor: ((String, Any?) -> Boolean)? = null
        private set

    fun setH5ClickInterceptor(interceptor: ((String, Any?) -> Boolean)?) {
        h5ClickInterceptor = interceptor
    }
}
