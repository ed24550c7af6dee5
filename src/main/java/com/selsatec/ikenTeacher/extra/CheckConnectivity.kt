/*
 * A BroadcastReceiver with one optional listener. On each broadcast it asks ConnectivityManager
 * for the active network and passes true only when a network exists and reports itself connected.
 */
package com.selsatec.ikenTeacher.extra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Tells its listener whether the device is online each time connectivity changes.
 */
class CheckConnectivity : BroadcastReceiver() {

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    private var listener: ConnectivityReceiverListener? = null

    fun setConnectivityReceiverListener(listener: ConnectivityReceiverListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network yields null, which is not true, so the listener gets false. With no
        // listener set, the broadcast is dropped.
        @Suppress("DEPRECATION")
        listener?.onNetworkConnectionChanged(manager.activeNetworkInfo?.isConnected == true)
    }
}
