/*
 * Registers the app's routes and a service lookup with TheRouter and takes over field injection
 * for activities. init adds each Route, installs an interceptor that answers service requests from
 * services, and points the autowired index at inject. inject then maps each extra of the launching
 * intent to a field, converts it and sets it by reflection.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.therouter.TheRouter
import com.therouter.setContext
import com.therouter.flow.Digraph
import com.therouter.inject.Interceptor
import com.therouter.router.RouteItem
import com.therouter.router.addRouteItem

/**
 * The app's route table for TheRouter (its @Route/@Autowired annotations and their generated code
 * are not part of this build, so routes and extras are declared here).
 *
 * [TheRouter.inject] (called by the activities before super.onCreate) copies each extra of the
 * starting intent into the activity's field of the same name, or of the name given in the route.
 */
object AppRoutes {

    /** path -> activity class, and extras whose field has another name (extra to field). */
    private class Route(val path: String, val className: String, val fieldOf: Map<String, String> = emptyMap())

    /**
     * inject matches class names exactly, so a route's renames apply only to that class, not to
     * its subclasses. Example: /tv/history with the extra historySource=x sets HistoryActivity's
     * field source.
     */
    private val routes = listOf(
        Route("/main/webview", "com.transsion.tordador.activity.WebViewActivity"),
        Route("/tv/collection", "com.transsion.tvui.activity.CollectionActivity"),
        Route("/tv/collection_edit", "com.transsion.tvui.activity.CollectionEditActivity"),
        Route("/tv/history", "com.transsion.tvui.activity.HistoryActivity",
            mapOf("historySource" to "source", "historySourceSubjectId" to "sourceSubjectId")),
        Route("/tv/history_edit", "com.transsion.tvui.activity.HistoryEditActivity"),
        // The detail player: posters, My List, history, search and recommendations open it.
        Route("/tv/detail_player", "com.transsion.tvui.activity.DetailPlayerActivity",
            mapOf("subjectCoverUrl" to "coverUrl", "subjectThumbnail" to "thumbUrl", "entryPosition" to "_sourceTypeFlag")),
        // The operating rows' deep links: tv://category?tab=<content tab>, tv://movielist?movieListId=<list id>.
        Route("tv://category", "com.transsion.tvui.activity.ContentListActivity", mapOf("tab" to "sourceTab")),
        Route("tv://movielist", "com.transsion.tvui.activity.MovieListActivity", mapOf("movieListId" to "matchId")),
        Route("/tv/vip_pay", "com.transsion.tvui.activity.VipPayActivity"),
        // A sports match (home sports row): extras matchId, fullScreen.
        Route("/tv/live_detail", "com.transsion.tvui.activity.LiveDetailActivity"),
        Route("/tv/search", "com.transsion.tvui.activity.SearchActivity"),
        Route("/main/setting", "com.transsion.subroom.activity.SettingsActivity"),
        Route("/login/select_country", "com.galviza.login.country.LoginSelectCountryActivity"),
    )

    /** Services handed out by TheRouter.get(Class) (their @ServiceProvider annotations are gone too). */
    private val services: Map<Class<*>, Any> = mapOf(login.LoginService::class.java to login.LoginService)

    fun init(context: Context) {
        // The library's content provider (from its AAR manifest, not merged here) hands it the app
        // context that navigation() without a context starts from.
        setContext(context.applicationContext)
        TheRouter.init(context)
        routes.forEach { addRouteItem(RouteItem(it.path, it.className, "", "")) }
        TheRouter.routerInject.addInterceptor(object : Interceptor {
            // Returns the registered instance cast to the requested class; a null class or one
            // absent from services gives null.
            override fun <T> interception(clazz: Class<T>?, vararg params: Any?): T? = clazz?.let { c -> services[c]?.let(c::cast) }
            override fun initFlowTask(context: Context, digraph: Digraph) {}
        })
        // TheRouter.inject calls each Method of its autowired index (class -> static inject) that
        // fits the object; the index getter is internal to the library, hence the reflection.
        @Suppress("UNCHECKED_CAST")
        val index = Class.forName("com.therouter.inject.DebugOnlyKt").getMethod("getAutowiredIndex")
            .invoke(null) as java.util.HashMap<Class<*>, java.lang.reflect.Method>
        // Keying the entry by Activity makes it fit every activity, so each TheRouter.inject on an
        // activity runs inject below.
        index[Activity::class.java] = AppRoutes::class.java.getMethod("inject", Any::class.java)
    }

    /** Copies the extras of [target]'s intent into its fields (see the class comment). */
    @JvmStatic
    fun inject(target: Any) {
        // A non-Activity target, or an intent without extras, leaves the target untouched.
        val extras: Bundle = (target as? Activity)?.intent?.extras ?: return
        val fieldOf = routes.firstOrNull { it.className == target.javaClass.name }?.fieldOf.orEmpty()
        for (key in extras.keySet()) {
            // A renamed key looks up its mapped field and any other key a field of its own name;
            // keys with no such field are skipped.
            val field = findField(target.javaClass, fieldOf[key] ?: key) ?: continue
            // A null or unconvertible value is skipped, so the field keeps its current value.
            val value = convert(extras.get(key), field.type) ?: continue
            field.isAccessible = true
            field.set(target, value)
        }
    }

    private fun findField(type: Class<*>, name: String): java.lang.reflect.Field? {
        var c: Class<*>? = type
        // Stops at the first class whose name starts with android, which includes androidx, so
        // fields declared in those classes are never set; a subclass field hides a same-named one
        // above it.
        while (c != null && !c.name.startsWith("android")) {
            c.declaredFields.firstOrNull { it.name == name }?.let { return it }
            c = c.superclass
        }
        return null
    }

    /** Extras given as text (a URL query or a key=value) are turned into the field's type. */
    private fun convert(value: Any?, type: Class<*>): Any? {
        // Primitive field types never match a boxed value here, so an Integer extra for an int
        // field goes through the text path below.
        if (value == null || type.isInstance(value)) return value
        val text = value.toString()
        // Example: the text 42 gives 42 for an Int field, while 4x2 gives null. Boolean is strict,
        // so only true or false converts. Other field types give null.
        return when (type) {
            String::class.java -> text
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> text.toIntOrNull()
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> text.toLongOrNull()
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> text.toBooleanStrictOrNull()
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> text.toFloatOrNull()
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> text.toDoubleOrNull()
            else -> null
        }
    }
}
