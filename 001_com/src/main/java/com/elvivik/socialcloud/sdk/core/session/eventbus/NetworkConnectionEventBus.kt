/*
 * Turns Android connectivity state into Connected or Disconnected NetworkConnectionEvent values
 * and publishes them through the publish method from BaseStateEventBus. initEventBus first
 * publishes a snapshot of the current network, when one can be read, and then registers a listener
 * that publishes on later changes. The API level decides which platform mechanism supplies both
 * the snapshot and the updates. Each call to initEventBus registers one more listener.
 */
package com.elvivik.socialcloud.sdk.core.session.eventbus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

import androidx.core.content.ContextCompat

import com.elvivik.socialcloud.sdk.core.session.model.NetworkConnectionEvent

internal object NetworkConnectionEventBus : BaseStateEventBus<NetworkConnectionEvent>() {
    const val DEFAULT_CONNECTION_STATE_CHANGED_INTERVAL = 1L

    fun initEventBus(context: Context) {
        // API 24+ uses a default network callback; older versions listen for the connectivity broadcast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
            connectivityManager?.let { connMgr ->
                val networkCapabilities = connMgr.getNetworkCapabilities(connMgr.activeNetwork)
                networkCapabilities?.let {
                    if (it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        publish(NetworkConnectionEvent.Connected)
                    } else {
                        publish(NetworkConnectionEvent.Disconnected)
                    }
                }
                // Unlike the snapshot above, onAvailable publishes Connected without checking
                // NET_CAPABILITY_INTERNET. Losing the default network, or never getting one,
                // publishes Disconnected.
                connMgr.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        publish(NetworkConnectionEvent.Connected)
                        super.onAvailable(network)
                    }

                    override fun onLost(network: Network) {
                        publish(NetworkConnectionEvent.Disconnected)
                        super.onLost(network)
                    }

                    override fun onUnavailable() {
                        publish(NetworkConnectionEvent.Disconnected)
                        super.onUnavailable()
                    }
                })
            }
        } else {
            // The safe cast means a missing service skips both the snapshot and the receiver
            // registration.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            connectivityManager?.let { connMgr ->
                connMgr.activeNetworkInfo?.let {
                    if (it.isConnected) {
                        publish(NetworkConnectionEvent.Connected)
                    } else {
                        publish(NetworkConnectionEvent.Disconnected)
                    }
                }
                // Each broadcast re-reads activeNetworkInfo instead of the intent extras. When
                // that info is null, no event is published for that broadcast.
                val connectionChangeReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        connMgr.activeNetworkInfo?.let {
                            if (it.isConnected) {
                                publish(NetworkConnectionEvent.Connected)
                            } else {
                                publish(NetworkConnectionEvent.Disconnected)
                            }
                        }
                    }
                }
                // The receiver is registered on the context passed in, so it stays bound to that
                // context's lifetime.
                context.registerReceiver(connectionChangeReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            }
        }
    }
}
