package bl

/**
 * State of one load: [Loading] until the first answer, then [Success] with its data or [Failure]
 * with the reason.
 */
sealed class Resource<out T> {
    object Loading : Resource<Nothing>()

    data class Success<out T>(val data: T) : Resource<T>()

    data class Failure(val message: String?) : Resource<Nothing>()
}
