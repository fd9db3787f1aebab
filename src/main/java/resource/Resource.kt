/*
 * Models a load as one of three states that screens switch on: Loading, Success carrying the data,
 * or Failure carrying an error text and an optional cause.
 */
package resource

/**
 * 加载结果：加载中 / 成功（data）/ 失败（error 文案与异常）。
 * 其他写法（bl.Resource、state.Resource、data.Resource、state.ResourceState、state.LoadState）都指向这里。
 */
sealed class Resource<out T> {
    /**
     * It is typed Resource<Nothing>, and the out variance lets this single object stand in for
     * Resource<T> of any T.
     */
    object Loading : Resource<Nothing>()

    /**
     * As a data class, two Success values with equal data compare equal, so observers that skip
     * duplicates ignore a repeat result.
     */
    data class Success<out T>(val data: T) : Resource<T>()

    /**
     * The cause defaults to null for failures that only have a message.
     */
    data class Failure(val error: String?, val cause: Throwable? = null) : Resource<Nothing>() {
        /**
         * Only an alias of error, for callers that read message.
         */
        val message: String? get() = error
    }
}
