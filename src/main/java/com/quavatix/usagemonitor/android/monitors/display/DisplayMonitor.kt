/*
 * Polls the system screen brightness on a timer and reports it with the display's size and
 * density. onStart reads the poll interval in seconds from PassiveSettings, resets state and
 * schedules BrightnessPollTask to run at once and then repeatedly. Each poll adds a timestamped
 * sample to the shared samples array only when the brightness or mode changed enough. onGetDgpData
 * adds the current display metrics to the collected samples, onReset drops the samples, and onStop
 * cancels the timer; the timer thread locks the same monitor instance as these methods.
 */
package com.quavatix.usagemonitor.android.monitors.display

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.monitors.BaseMonitor
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.RMLog
import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.quavatix.usagemonitor.android.utils.VirtualDate
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The [DisplayMonitor] class contains information about the screen size and the polled screen brightness.
 */
internal class DisplayMonitor : BaseMonitor() {
  override val id = "display"
  private var brightnessMode: String? = null
  /**
   * -1 means nothing has been logged since start, so the first poll always records a sample.
   */
  private var lastBrightness: Int = -1
  private var samples = JSONArray()
  private var pollTimer: Timer? = null

  /**
   * Builds the JSON data of this monitor for the given data period.
   */
  @Synchronized
  override fun onGetDgpData(
    dgpStartDate: VirtualDate,
    dgpEndDate: VirtualDate,
    fieldEncryptionKey: ByteArray
  ): JSONObject {
    val metrics = DisplayMetrics()
    val result = JSONObject()
    val screenData = JSONObject()
    try {
      // If no WindowManager is returned, the size fields are left out and only the brightness
      // samples are written.
      var windowManager = ContextProvider.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
      if (windowManager != null) {
        windowManager.defaultDisplay.getMetrics(metrics)
        screenData.put("height", metrics.heightPixels)
        screenData.put("width", metrics.widthPixels)
        screenData.put("dpi", metrics.densityDpi)
      }
      screenData.put("brightness", samples)
      result.put("screen", screenData)
    } catch (e: JSONException) {
      RMLog.logE(e.toString())
    } catch (e: Exception) {
      ErrorLogger.reportError("Exception in DisplayMonitor.getScreenMetrics()", e)
    }
    return result
  }

  /**
   * Resets the collected data of this [BaseMonitor].
   */
  @Synchronized
  override fun onReset(dgpEndDate: VirtualDate) {
    // Data is cleared only while polling runs; setting brightnessMode to null makes the next poll
    // log a sample, so each new period opens with the current state.
    if (pollTimer != null) {
      brightnessMode = null
      samples = JSONArray()
    }
  }

  /**
   * Called upon registration to start the [BaseMonitor].
   */
  @Synchronized
  override fun onStart(dgpStartDate: VirtualDate) {
    // The setting is in seconds, so 30 gives 30000 ms; a value of zero or less leaves polling off
    // and pollTimer null.
    val timerInterval = PassiveSettings.getInteger("displayBrightnessPollInterval") * 1000
    if (timerInterval > 0) {
      lastBrightness = -1
      brightnessMode = null
      samples = JSONArray()
      pollTimer = Timer("DisplayMonitor: brightness poll")
      (pollTimer as Timer).schedule(BrightnessPollTask(), 0, timerInterval.toLong())
    }
  }

  /**
   * Called upon de-registration to stop the [BaseMonitor].
   */
  @Synchronized
  override fun onStop() {
    (pollTimer)?.cancel()
    pollTimer = null
    samples = JSONArray()
  }

  private inner class BrightnessPollTask : TimerTask() {
    override fun run() {
      synchronized(this@DisplayMonitor) {
        try {
          val contentResolver: ContentResolver = ContextProvider.applicationContext.contentResolver
          val modeCode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
          val mode = when (modeCode) {
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC -> {
              "auto"
            }
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL -> {
              "manual"
            }
            else -> {
              ""
            }
          }
          val brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
          // With threshold 10 and last value 100, a reading of 105 is skipped and 112 is logged.
          val brightnessChange: Boolean = abs(brightness - lastBrightness) >= PassiveSettings.getInteger("displayBrightnessValueThreshold")
          // Reaching 0 or 255 is always logged, even below the threshold, e.g. 250 to 255 with
          // threshold 10.
          val onlyBoundsTriggersChange: Boolean = abs(brightness - lastBrightness) > 0 && (brightness == 0 || brightness == 255)
          val notYetLogged = lastBrightness == -1
          val modeChange = brightnessMode != mode

          if (brightnessChange || onlyBoundsTriggersChange || notYetLogged || modeChange) {
            val json = JSONObject()
            json.put("mode", mode)
            brightnessMode = mode
            // The level is stored only in manual mode, though lastBrightness is updated in every
            // mode.
            if (mode == "manual") {
              json.put("level", brightness)
            }
            lastBrightness = brightness
            VirtualClock.createRealtimeTimestamp(230).appendToJson(json, "time")
            samples.put(json)
          }
        } catch (e: JSONException) {
          RMLog.logE("Display Monitor exception ${e.message}")
        } catch (e: Settings.SettingNotFoundException) {
          RMLog.logE("Display Monitor exception ${e.message}")
        }
      }
    }
  }
}
