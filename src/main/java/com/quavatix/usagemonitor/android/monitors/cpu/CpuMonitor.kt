package com.quavatix.usagemonitor.android.monitors.cpu

import android.util.Pair

import com.quavatix.usagemonitor.android.monitors.BaseMonitor
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.RMLog
import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.quavatix.usagemonitor.android.utils.VirtualDate

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Monitors cpu metrics.
 *
 * Data is recorded in the following format:
 *
 * [{
 * "cpuTemperature": 28.0,
 * "cpuUsage": 20.2,
 * "coreTemperatures": [28, 26, 30, 28],
 * "time": timestamp
 * },
 * {
 * "cpuTemperature": 20.0,
 * "cpuUsage": 13.5,
 * "coreTemperatures": [20, 22, 21, 24],
 * "time": timestamp
 * }
 * ]
 */

internal class CpuMonitor : BaseMonitor() {
    private val monitorId = "cpu"
    private var pollTimer: Timer? = null
    private var prevIdleTime = 0L
    private var prevTotalTime = 0L
    /**
     * Indexed by probe position i, not by coretemp file number: index 0 holds the label of temp2.
     */
    private var coreLabels =  arrayOfNulls<String>(CPU_CORE_COUNT)

    // set once a core temperature label has been read on this device;
    // the labels read are reported in coreLabels.
    private var hasCoreTemps = false

    private var samples = JSONArray()

    private fun readCoreTemperatures() : JSONArray? {
        // monitoring via coreTemp
        val coreTemperatures = JSONArray()
        for (i in 0 until CPU_CORE_COUNT) {
            try {
                // there can be cores 2, 3, 4 or 5
                val coreIndex = i+2

                // ensure a default static array value exists for each possible core.
                coreTemperatures.put(i, null)
                // Probe i reads file number i+2, so i = 0..3 covers temp2 through temp5.
                val coreLabelPath = String.format(Locale.US, "/sys/devices/platform/coretemp.0/temp%d_label", coreIndex)
                val coreFreqPath = String.format(Locale.US, "/sys/devices/platform/coretemp.0/temp%d_input", coreIndex)

                // read the label for this path


                val coreLabel = readFirstLine(coreLabelPath)

                // A missing or unreadable file reads as an empty string, which leaves this core's
                // slot null. Once any label is seen, hasCoreTemps stays true until onStart, so
                // later samples still carry the array even if every slot is null.
                if (coreLabel.isNotEmpty()) {
                    coreLabels[i] = coreLabel
                    hasCoreTemps = true

                    // The input file holds millidegrees, so 45000 becomes 45.0. A missing or
                    // non-numeric value leaves the slot null.
                    val temperature = readFirstLine(coreFreqPath)
                    if(temperature.isNotEmpty()) {
                        try {
                            // add the temperature to the list
                            val t = temperature.toDouble() / 1000.0
                            coreTemperatures.put(i, t)
                        } catch (nfe:NumberFormatException) {
                            RMLog.logE("CPUMonitor.getIntelMetrics exception " + nfe.message)
                        }
                    } // if temperature not empty
                } // if coreLabel not empty
            } catch (jo:JSONException) {
                RMLog.logE("CPUMonitor.getIntelMetrics exception "+jo.message)
            }
        }

        // only return a valid JSON array if we have core metrics
        return if (!hasCoreTemps) null else coreTemperatures
    }

    // this attempts to read the cpu temperature in degrees C.
    private fun readCpuTemperature() : Double? {
        val temperature = readFirstLine(TEMPERATURE_FILE)

        if (temperature.isNotEmpty()) {
            try {
                // The value is parsed as an integer first, so a decimal string such as 45.5 fails
                // and null is returned.
                var cpuTemp = temperature.toLong().toDouble()

                // values above 1000 are taken as millidegrees
                if (cpuTemp > 1000.0) {
                    // 45000 becomes 45.0, while 45 and 1000 are kept as they are.
                    cpuTemp /= 1000.0
                }

                return cpuTemp
            } catch (nfe:NumberFormatException) {
                RMLog.logE("CPUMonitor.getCpuTemperature exception " + nfe.message)
            }
        }

        // else we didn't get valid sensor data for this device. That's ok, some devices don't have sensors.
        return null
    }

    // only the first line of /proc/stat is used: the totals over all cpu cores
    private fun readCpuUsage() : Double? {
        try {
            val strCpuUsage = readFirstLine(CPU_USAGE).trim { it <= ' ' }

            var usage: Double? = null

            val cpuTimes = parseCpuTimes(strCpuUsage)
            val idle: Long = cpuTimes.first
            val cpu: Long = cpuTimes.second

            // Usage is the share of non-idle ticks since the previous sample. For example, idle
            // going from 800 to 860 and total from 1000 to 1100 gives 40 busy ticks out of 100, so
            // 40.0. After onStart the previous values are 0, so the first sample is the average
            // since boot.
            val diffIdle = idle - prevIdleTime
            val diffCpu = cpu - prevTotalTime
            val diffUsage = diffCpu - diffIdle

            // If no ticks elapsed or the read was empty, null is returned and the previous
            // counters are kept.
            if (diffCpu > 0) {
                val adjUsage = diffUsage * 100.0 / diffCpu
                prevIdleTime = idle
                prevTotalTime = cpu

                RMLog.logV("CpuMonitor.getCpuUsage - Result $adjUsage")

                // Idle grew more than the total, so the counters are treated as restarted. Zeroing
                // makes the next sample measure from 0.
                if (adjUsage < 0) {
                    // reset the counters and ignore this sample.
                    prevIdleTime = 0
                    prevTotalTime = 0
                } else {
                    // result is valid
                    usage = adjUsage
                }
            }

            return usage
        } catch(nfe:NumberFormatException) {
            RMLog.logE("CPUMonitor.getCpuUsage exception "+nfe.message)

            return null
        }
    }

    // these numbers can be parsed as doubles.
    private fun readMaxCpuSpeed() : Long? {
        return try {
            val str = readFirstLine(CPU_FREQ_MAX)
            var maxFreq: Long? = null
            if (str.isNotEmpty()) {
                // The value is parsed as a double and truncated, so 2400000.7 gives 2400000. Only
                // cpu0 is read.
                val f = str.toDouble()
                maxFreq = f.toLong()
            }
            maxFreq
        } catch(nfe:NumberFormatException) {
            RMLog.logE("CPUMonitor.getMaxCpuSpeed exception "+nfe.message)
            null
        }
    }

    private fun readFile(path: String) = readSystemFile(path, false)

    private fun readFirstLine(path: String) = readSystemFile(path, true)

    // this should just dump the entire file, not parse in the first instance.
    private fun readSystemFile(path: String, onlyFirstLine: Boolean) : String {
            // set up a buffer to hold these strings.
            val strBuilder = StringBuilder()

            var bufferedReader: BufferedReader? = null

            // we expect sensors but some devices don't have them.
            if (File(path).exists()) {
                try {
                    bufferedReader = BufferedReader(FileReader(File(path)))
                    do {
                        // On an IOException, the lines read so far are still returned.
                        val line = bufferedReader.readLine()

                        // if we didn't read a new line then we're at the end of the file.
                        if (line == null)
                            break

                        strBuilder.append(line)
                        strBuilder.append("\n")
                    } while (!onlyFirstLine)
                } catch (e:IOException ) {
                    RMLog.logE("CPUMonitor.readSystemFile("+path+") exception "+e.message)
                } finally {
                    // always close the reader.
                    try {
                        bufferedReader?.close()
                    } catch (nfe:IOException) {
                        RMLog.logE("CPUMonitor.readSystemFile("+path+") exception "+nfe.message)
                    }
                }
            }

            // Trimming drops the trailing newline and any spaces or control characters. A missing
            // file gives an empty string.
            return strBuilder.toString().trim { it <= ' ' }
    }

    private inner class SampleTask : TimerTask() {

        override fun run() {
            // This takes the same lock as the @Synchronized methods, so samples and the previous
            // tick counts are not replaced while a sample is being taken.
            synchronized(this@CpuMonitor) {
                val sample = JSONObject()
                try {
                    val cpuTemperature = readCpuTemperature()
                    if (cpuTemperature != null) {
                        sample.put("cpuTemperature", cpuTemperature)
                    }


                    val cpuUsage = readCpuUsage()
                    if (cpuUsage != null) {
                        sample.put("cpuUsage", cpuUsage)
                    }

                    val coreTemperatures = readCoreTemperatures()
                    if (coreTemperatures != null) {
                        sample.put("coreTemperatures", coreTemperatures)
                    }

                    // A sample with no readable metric is dropped and gets no timestamp.
                    if (sample.length() > 0) {
                        // add the timestamp for this sample. We add it onto the sample json object here

                        val t = VirtualClock.createRealtimeTimestamp(80)
                        t.appendToJson(sample, "time")

                        // add the sample
                        samples.put(sample)
                    }
                } catch (e:JSONException) {
                    RMLog.logE("CPUMonitor exception "+e.message)
                }
            }
        } // end run()
    }

    public override val id get() = monitorId

    @Synchronized
    public override fun onGetDgpData(dgpStartDate: VirtualDate, dgpEndDate: VirtualDate, fieldEncryptionKey: ByteArray): JSONObject {
        val res = JSONObject()
        try {
            res.put("cpuMetrics", samples)

            // the maximum cpu speed is read on every dgp
            val maxFreq = readMaxCpuSpeed()
            if (maxFreq != null) {
                res.put("cpuMaxSpeed", maxFreq)
            }

            // add the procInfo for this device.
            res.put("procInfo", readProcInfo())


            // Only labels that were read are listed, in probe order. This list can therefore be
            // shorter than coreTemperatures and need not line up with its slots.
            if (this.hasCoreTemps) {
                val coreJaInfo = JSONArray()
                for (i in 0 until CPU_CORE_COUNT) {
                    if (this.coreLabels[i] != null) {
                        coreJaInfo.put(coreLabels[i])
                    }
                }

                res.put("coreLabels", coreJaInfo)
            }
        } catch (e:JSONException) {
            RMLog.logE("CPUMonitor exception " + e.message)
        }

        return res
    }

    private fun readProcInfo() : String {
        val procInfo = readFile(CPU_INFO)

        // line endings and tabs are replaced so the result is a single line
        return procInfo.replace("\n",";").replace("\t", " ")
    }

    private fun parseCpuTimes(strCpuUsage: String) : Pair<Long, Long> {
        var idleTime = 0L
        var totalTime: Long = 0

        // This strips the cpu prefix and its padding, then splits on single spaces. For example,
        // "cpu  10 2 3 80 1 0 4 0" gives idle 80 and a total of 100 from the first seven fields.
        // An empty line yields no tokens, so both values are 0.
        val toks = strCpuUsage.replace("cpu *".toRegex(), "").split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        var i = 0
        while (i < toks.size && i < 7) {
            // field 3 is the idle time; the first 7 fields make up the total time
            if ( i == 3 ) {
                idleTime= toks[i].toLong()
            }
            // A non-numeric token throws NumberFormatException, which readCpuUsage turns into
            // null.
            totalTime += toks[i].toLong()
            i++
        }

        return Pair(idleTime, totalTime)
    }


    @Synchronized override fun onReset(dgpEndDate: VirtualDate) {
        samples = JSONArray()
    }

    @Synchronized override fun onStart(dgpStartDate: VirtualDate) {
        // Samples are cleared even when polling stays off.
        samples = JSONArray()

        // need to re-get the poll interval - could have been changed.
        val cpuPollInterval = PassiveSettings.getInteger("cpuPollInterval") * 1000

        // The setting is in seconds, so 60 gives 60000 ms. Zero or less starts no timer, and no
        // samples are taken.
        if (cpuPollInterval > 0) {
            // reset the cpu vals
            prevIdleTime = 0L
            prevTotalTime = 0L

            // reset the cores to NULL on start.
            coreLabels = arrayOfNulls<String>(CPU_CORE_COUNT)
            // This stops labels from an earlier run being reported.
            hasCoreTemps = false

            // only schedule if the interval is positive.
            pollTimer = Timer("CpuMonitor: cpu metrics poll ")
            // A delay of 0 takes the first sample at once. With the counters just zeroed, its
            // usage is the average since boot.
            pollTimer?.schedule(SampleTask(), 0, cpuPollInterval.toLong())
        }
    }

    @Synchronized override fun onStop() {
        // Cancelling does not interrupt a run already under way; that run finishes under the lock.
        pollTimer?.cancel()
        pollTimer = null

    } // end onStop()


    companion object {
        // number of coretemp cores probed
        private const val CPU_CORE_COUNT = 4
        private const val TEMPERATURE_FILE = "/sys/class/thermal/thermal_zone0/temp"
        private const val CPU_INFO = "/proc/cpuinfo"
        private const val CPU_USAGE = "/proc/stat"
        private const val CPU_FREQ_MAX = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
    }


}
