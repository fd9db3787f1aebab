/*
 * Listener contract for LifecycleReporter. Both calls arrive on the main thread.
 */
package network

import android.net.Network
import android.net.NetworkCapabilities

/** Told when the device goes online or offline (see [LifecycleReporter]). */
interface ReportSource {
    fun onConnected(network: Network, networkCapabilities: NetworkCapabilities)
    fun onDisconnected()
}
