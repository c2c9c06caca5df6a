package com.quavatix.android.ondevicevpn.vpnservice

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import com.quavatix.android.ondevicevpn.OnDeviceVpnConfiguration

/**
 * Stand-in for the on-device VPN. The packet engine (TLS interception, SNI and DNS capture, tag measurement)
 * is not part of this program; this service only keeps the state its callers read: whether it runs, its
 * configuration, and whether tag measurement is off because the device uses Private DNS.
 */
class OnDeviceVpnService : VpnService() {
    companion object {
        const val EXTRA_CONFIGURATION = "configuration"

        /**
         * The state is static so callers can read it without binding to the service. Volatile
         * makes writes on the main thread visible to other threads.
         */
        @Volatile
        private var running = false

        @Volatile
        private var secureDnsActive = false

        @Volatile
        var configuration: OnDeviceVpnConfiguration? = null
            private set

        @JvmStatic
        fun isVpnRunning(): Boolean = running

        @JvmStatic
        fun isTagMeasurementDisabledDueToSecureDNS(): Boolean = secureDnsActive

        fun start(context: Context, configuration: OnDeviceVpnConfiguration) {
            context.startService(Intent(context, OnDeviceVpnService::class.java).putExtra(EXTRA_CONFIGURATION, configuration))
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val config: OnDeviceVpnConfiguration? = intent?.getParcelableExtra(EXTRA_CONFIGURATION)
        // A missing or disabled configuration stops the service and clears running, but keeps the
        // last configuration.
        if (config == null || !config.enabled) {
            running = false
            stopSelf()
            return START_NOT_STICKY
        }
        configuration = config
        // Private DNS status can only be read from Android 9 (P) on; earlier versions count as
        // off.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        secureDnsActive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                cm?.getLinkProperties(cm.activeNetwork)?.isPrivateDnsActive == true
        running = true
        // START_STICKY asks the system to restart the service if it is killed.
        return START_STICKY
    }

    /**
     * Called when the user revokes the VPN permission or another VPN takes over.
     */
    override fun onRevoke() {
        running = false
        stopSelf()
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }
}
