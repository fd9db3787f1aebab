/*
 * Lets listeners follow the default network. The first register installs one shared callback with
 * ConnectivityManager, and unregistering the last listener removes it. Events arrive off the main
 * thread, are reposted to the main looper, and are then sent to every listener registered at that
 * moment.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device's network state: [isConnected] asks now; registered [ReportSource]s are told on the
 * main thread when the default network comes or goes.
 */
object LifecycleReporter {
    private val sources = CopyOnWriteArrayList<ReportSource>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var callback: ConnectivityManager.NetworkCallback? = null

    private fun connectivity(): ConnectivityManager? =
        Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = connectivity()?.activeNetworkInfo?.isConnected == true

    @JvmStatic
    fun isOnline(): Boolean = isConnected()

    @JvmStatic
    fun register(source: ReportSource) {
        // addIfAbsent keeps a listener from being told twice if it registers again. The
        // copy-on-write list lets the fan-out iterate while others register or leave.
        sources.addIfAbsent(source)
        if (callback != null) return
        val cm = connectivity() ?: return
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // When the system returns no capabilities, an empty NetworkCapabilities is passed,
                // so listeners never receive null.
                val caps = cm.getNetworkCapabilities(network) ?: NetworkCapabilities()
                mainHandler.post { sources.forEach { it.onConnected(network, caps) } }
            }

            override fun onLost(network: Network) {
                mainHandler.post { sources.forEach { it.onDisconnected() } }
            }
        }
        cm.registerDefaultNetworkCallback(cb)
        callback = cb
    }

    @JvmStatic
    fun unregister(source: ReportSource) {
        sources.remove(source)
        if (sources.isEmpty()) {
            // runCatching absorbs the exception that unregisterNetworkCallback throws when the
            // callback is not registered with the system.
            callback?.let { runCatching { connectivity()?.unregisterNetworkCallback(it) } }
            callback = null
        }
    }
}
