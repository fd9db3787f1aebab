/*
 * Holds a page's logging state: its name, source and report flags, start time and extra key-value
 * fields. Equality depends only on pageName and needAddToPageFrom, so configs that differ in their
 * mutable fields still compare equal.
 */
package app.pagelog

class LogViewConfig(
    val pageName: String,
    val needAddToPageFrom: Boolean = true
) {
    var fromPage: String? = null
    var shouldReport: Boolean = false

    var autoStart: Boolean = false
    var sourcePage: String? = null
    /**
     * Since equals ignores this map, its contents can change while the config is used as a key.
     */
    val extras: java.util.HashMap<String, String> = java.util.HashMap()
    private var pageTitle: String = ""
    var enabled: Boolean = true
        private set
    var startTime: Long = -1L

    /** The page's position code in reports; empty when it has none. */
    var pageSpm: String = ""

    /** Whether the page's data loaded (set once the load has finished). */
    var loadSuccess: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogViewConfig) return false
        if (pageName != other.pageName) return false
        return needAddToPageFrom == other.needAddToPageFrom
    }

    override fun hashCode(): Int {
        var result = pageName.hashCode()
        // Combines the same two fields that equals compares; for example, a pageName hash h with
        // true gives 31*h + 1231.
        result = 31 * result + needAddToPageFrom.hashCode()
        return result
    }

    override fun toString(): String {
        return "LogViewConfig(pageName=$pageName, needAddToPageFrom=$needAddToPageFrom)"
    }
}
