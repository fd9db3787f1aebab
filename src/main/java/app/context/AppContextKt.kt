package app.context

/**
 * 获取默认的AppInstance
 */
val AppHolder.app: AppInstance
    get() = AppInstance.getInstance()
