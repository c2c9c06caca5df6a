package com.quavatix.usagemonitor.android.monitors.device

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.monitors.BaseMonitor
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.quavatix.usagemonitor.android.utils.VirtualDate
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The [DeviceMonitor] class contains information about the status of the device screen.
 */
internal class DeviceMonitor : BaseMonitor() {
  override val id = "device"
  private val sessions = ArrayList<ScreenSession>()
  private var currentSession: ScreenSession? = null

  /**
   * Builds the JSON data of this monitor for the given data period.
   */
  @Synchronized
  override fun onGetDgpData(
    dgpStartDate: VirtualDate,
    dgpEndDate: VirtualDate,
    fieldEncryptionKey: ByteArray
  ): JSONObject {
    val result = JSONObject()
    val screenEvents = JSONArray()

    // Close current session and continue it in a new one
    currentSession?.let {
      // The open session is closed at the period end, and a new session with the same status
      // starts from that same end date. A screen state that spans two periods is therefore
      // reported in both, each part bounded by its period.
      it.endTime = VirtualClock.cloneTimestamp(dgpEndDate, 432, true)
      sessions.add(it)
      currentSession = ScreenSession(VirtualClock.cloneTimestamp(dgpEndDate, 431, true), it.status)
    }

    try {
      // If one session fails to serialise, the "screenStatus" key is never added, so none of the
      // sessions are reported.
      for (session in sessions) {
        screenEvents.put(session.toJson())
      }
      result.put("screenStatus", screenEvents)
    } catch (e: JSONException) {
      ErrorLogger.reportError("Device monitor exception $e")
    }
    return result
  }

  /**
   * Resets the collected data of this [BaseMonitor].
   */
  @Synchronized
  override fun onReset(dgpEndDate: VirtualDate) {
    // Only finished sessions are dropped. currentSession stays open and carries on into the next
    // period.
    sessions.clear()
  }

  /**
   * Called upon registration to start the [BaseMonitor].
   * Start all required intent receivers.
   */
  @Synchronized
  override fun onStart(dgpStartDate: VirtualDate) {
    sessions.clear()
    val screenIntentFilter = IntentFilter(Intent.ACTION_SCREEN_ON)
    screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF)
    screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT)
    ContextCompat.registerReceiver(ContextProvider.applicationContext, screenReceiver, screenIntentFilter, 2)
  }

  /**
   * Called upon de-registration to stop the [BaseMonitor].
   * Unregister all intent receivers.
   */
  @Synchronized
  override fun onStop() {
    val context = ContextProvider.applicationContext
    context.unregisterReceiver(screenReceiver)

    // After a stop, no session is open until the next screen broadcast arrives.
    currentSession = null
    sessions.clear()
  }

  private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    /**
     * Handle the BroadcastReceiver event.
     *
     * @param context Context in which is called.
     * @param intent The intent that triggered the broadcast.
     */
    override fun onReceive(context: Context, intent: Intent) {
      // Uses the monitor itself as the lock, the same lock as its @Synchronized methods, so
      // sessions and currentSession change on one thread at a time.
      synchronized(this@DeviceMonitor) {
        try {
          // One timestamp ends the closed session and, cloned, starts the new one, so consecutive
          // sessions meet without a gap.
          val previousState = VirtualClock.createRealtimeTimestamp(432)

          // Close the current session
          if (currentSession != null) {
            (currentSession as ScreenSession).endTime = previousState
            sessions.add((currentSession as ScreenSession))
            currentSession = null
          }

          val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
          val isKeyguardLocked = keyguardManager?.isKeyguardLocked ?: false

          // SCREEN_ON counts as user present only while the keyguard is unlocked. A locked
          // SCREEN_ON falls through to LOCK_SCREEN. Without a keyguard service the device is
          // treated as unlocked.
          val screenStatus = if ((intent.action == Intent.ACTION_SCREEN_ON && !isKeyguardLocked) || intent.action == Intent.ACTION_USER_PRESENT) {
            ScreenStatus.USER_PRESENT
          } else if (intent.action == Intent.ACTION_SCREEN_OFF) {
            ScreenStatus.SCREEN_OFF
          } else {
            ScreenStatus.LOCK_SCREEN
          }

          currentSession = ScreenSession(VirtualClock.cloneTimestamp(previousState, 431, true), screenStatus)
        } catch (e: Exception) {
          ErrorLogger.reportError("Exception in DeviceMonitor.onReceive()", e)
        }
      }
    }
  }

  /**
   * Holds information about the device screen status.
   */
  private inner class ScreenSession(private val startTime: VirtualDate, val status: ScreenStatus) {
    var endTime: VirtualDate? = null

    /**
     * Outputs a JSONObject description of this screen session.
     *
     * @return The JSON object representing this screen session.
     */
    fun toJson(): JSONObject {
      val json = JSONObject()
      startTime.appendToJson(json, "startTime")
      val endTime = endTime

      // Every session in sessions has an endTime, because both closing paths set it before adding
      // the session.
      endTime?.appendToJson(json, "endTime")

      when (status) {
        ScreenStatus.USER_PRESENT -> json.put("screenStatus", "userPresent")
        ScreenStatus.LOCK_SCREEN -> json.put("screenStatus", "lockScreen")
        ScreenStatus.SCREEN_OFF -> json.put("screenStatus", "screenOff")
      }
      return json
    }
  }

  private enum class ScreenStatus {
    USER_PRESENT,
    LOCK_SCREEN,
    SCREEN_OFF
  }
}
