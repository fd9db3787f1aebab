/*
 * Collects request settings in a one-shot builder and turns them into a single Glide request when
 * into is called. Each setter only stores a value. into then builds RequestOptions from them,
 * loads the main URL and, when a distinct thumbnail URL is set, attaches a thumbnail request with
 * the same options.
 */
package image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

/**
 * The app's image loader over Glide: `ImageLoader.with(ctx).load(url)...into(imageView)`.
 * A thumbnail URL loads first and is replaced by the full image; a cache key replaces the URL as
 * Glide's signature; width/height override the decoded size; circle crops round.
 */
class ImageLoader private constructor(private val context: Context) {
    private var url: String? = null
    private var thumbnailUrl: String? = null
    /**
     * 0 means no placeholder. Any other resource id is shown both while loading and on error.
     */
    private var placeholderRes: Int = 0
    private var priority: Priority = Priority.NORMAL
    private var cacheKey: String? = null
    private var width: Int = 0
    private var height: Int = 0
    private var circle: Boolean = false

    fun load(url: String?) = apply { this.url = url }
    fun thumbnail(url: String?) = apply { thumbnailUrl = url }
    fun placeholder(resId: Int) = apply { placeholderRes = resId }
    /** A URL placeholder is a small image shown first: the same as [thumbnail]. */
    fun placeholder(url: String?) = thumbnail(url)
    fun priority(priority: Priority) = apply { this.priority = priority }
    fun cacheKey(key: String?) = apply { cacheKey = key }
    fun width(px: Int) = apply { width = px }
    fun height(px: Int) = apply { height = px }
    fun circle(circle: Boolean) = apply { this.circle = circle }

    fun into(imageView: ImageView) {
        var options = RequestOptions().priority(priority)
        if (placeholderRes != 0) options = options.placeholder(placeholderRes).error(placeholderRes)
        // A blank key is skipped. A non-blank key becomes part of Glide's cache key, so changing
        // it forces a fresh load even for the same URL.
        cacheKey?.takeIf { it.isNotBlank() }?.let { options = options.signature(ObjectKey(it)) }
        // Both sides must be positive. For example, width 300 with height 0 leaves Glide's own
        // sizing from the view.
        if (width > 0 && height > 0) options = options.override(width, height)
        if (circle) options = options.transform(CircleCrop())
        val manager = Glide.with(context)
        var request = manager.load(url).apply(options)
        // Skipped when the thumbnail is blank or equal to the main URL, so the same image is not
        // requested twice. The thumbnail shares all options, including the circle crop.
        thumbnailUrl?.takeIf { it.isNotBlank() && it != url }?.let {
            request = request.thumbnail(manager.load(it).apply(options))
        }
        request.into(imageView)
    }

    companion object {
        @JvmStatic
        fun with(context: Context): ImageLoader = ImageLoader(context)
    }
}
