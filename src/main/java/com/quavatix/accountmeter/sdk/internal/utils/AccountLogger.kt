/*
 * Removes email addresses from log values and writes diagnostic log rows to the database without
 * blocking the caller. Each level method substitutes a default component name and passes value1 to
 * value4 through maskEmail. It then calls saveLog, which builds a DiagnosticLog and queues a
 * lazily started insert coroutine on an unlimited channel. The consumer coroutine launched in init
 * joins the queued jobs one by one, so inserts start in the order they were queued and never
 * overlap. When no database instance exists, the entry is dropped without any error.
 */
package com.quavatix.accountmeter.sdk.internal.utils

import com.quavatix.accountmeter.sdk.internal.data.AccountMeterDatabase
import com.quavatix.accountmeter.sdk.internal.data.DiagnosticLog
import com.quavatix.accountmeter.sdk.internal.data.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import java.util.Date

internal object AccountLogger {
    /**
     * The WithDefaults variants forward at most three values, so value4 is always null on this
     * path.
     */
    fun logErrorWithDefaults(serviceId: String?, message: String, value1: String? = null, value2: String? = null, value3: String? = null) {
        logError(serviceId, message, value1, value2, value3)
    }

    fun logError(component: String?, msg: String, value1: String? = null, value2: String? = null, value3: String? = null, value4: String? = null) {
        // A null component is stored as "Account Meter". The message text is stored as given, and
        // only the four values pass through maskEmail.
        val secureComponent = component ?: "Account Meter"
        val secureVal1 = value1?.let { maskEmail(it) }
        val secureVal2 = value2?.let { maskEmail(it) }
        val secureVal3 = value3?.let { maskEmail(it) }
        val secureVal4 = value4?.let { maskEmail(it) }
        saveLog(LogLevel.Error, secureComponent, msg, secureVal1, secureVal2, secureVal3, secureVal4)
    }

    fun logVerboseWithDefaults(serviceId: String?, message: String, value1: String? = null, value2: String? = null, value3: String? = null) {
        logVerbose(serviceId, message, value1, value2, value3)
    }

    fun logVerbose(component: String?, msg: String, value1: String? = null, value2: String? = null, value3: String? = null, value4: String? = null) {
        val secureComponent = component ?: "Account Meter"
        val secureVal1 = value1?.let { maskEmail(it) }
        val secureVal2 = value2?.let { maskEmail(it) }
        val secureVal3 = value3?.let { maskEmail(it) }
        val secureVal4 = value4?.let { maskEmail(it) }
        saveLog(LogLevel.Verbose, secureComponent, msg, secureVal1, secureVal2, secureVal3, secureVal4)
    }

    fun logWarningWithDefaults(serviceId: String?, message: String, value1: String? = null, value2: String? = null, value3: String? = null) {
        logWarning(serviceId, message, value1, value2, value3)
    }

    fun logWarning(component: String?, msg: String, value1: String? = null, value2: String? = null, value3: String? = null, value4: String? = null) {
        val secureComponent = component ?: "Account Meter"
        val secureVal1 = value1?.let { maskEmail(it) }
        val secureVal2 = value2?.let { maskEmail(it) }
        val secureVal3 = value3?.let { maskEmail(it) }
        val secureVal4 = value4?.let { maskEmail(it) }
        saveLog(LogLevel.Warning, secureComponent, msg, secureVal1, secureVal2, secureVal3, secureVal4)
    }

    /**
     * Callers that skip the level methods reach this directly, so values passed here are stored
     * without masking.
     */
    fun saveLog(level: LogLevel,
                component: String,
                message: String,
                value1: String?,
                value2: String?,
                value3: String?,
                value4: String?) {
        // With no database instance, nothing is queued and the call returns quietly.
        val database = AccountMeterDatabase.instance ?: return
        // The timestamp is taken when the call is made, not when the queued insert runs. Because
        // the channel has unlimited capacity, trySend fails only on a closed channel, and
        // getOrThrow would then throw to the caller.
        val log = DiagnosticLog(
            dateCreated = Date(),
            level = level,
            component = component,
            message = message,
            value1 = value1,
            value2 = value2,
            value3 = value3,
            value4 = value4,
            savedToDgp = false
        )

        // enqueue job to insert log
        channel.trySend(scope.launch(start = CoroutineStart.LAZY)
        {
            // Insert failures are swallowed, so the job completes and the consumer continues with
            // the next queued log.
            try {
                database.getDiagnosticLogDao().insertDiagnosticLog(log)
            } catch (_: Exception) {
            }
        }).getOrThrow()
    }

    /**
     * The local part is 1–64 characters, then the separator, then a domain of 1–255 characters, a
     * dot and a 2–64 letter suffix. Passing "%40" matches addresses whose @ is URL-encoded.
     */
    fun buildEmailRegex(separator: String): String =
        "[a-z0-9._%+-]{1,64}$separator[a-z0-9-.]{1,255}\\.[a-z]{2,64}"

    fun maskEmail(input: String): String {
        var value = input
        Regex(buildEmailRegex("@"), RegexOption.IGNORE_CASE).apply {
            while(true)
                find(value) ?. let {
                    value = value.removeRange(it.range)
                } ?: break
        }
        Regex(buildEmailRegex("%40"), RegexOption.IGNORE_CASE).apply {
            while(true)
                find(value) ?. let {
                    value = value.removeRange(it.range)
                } ?: break
        }

        return value
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, which would stop the queue
     * consumer.
     */
    private val scope = CoroutineScope(SupervisorJob())
    /**
     * UNLIMITED capacity means trySend never suspends and never rejects because the channel is
     * full.
     */
    private val channel = Channel<Job>(Channel.UNLIMITED)

    init
    {
        // Runs the queued insert jobs one after another
        scope.launch {
            // The jobs are created LAZY, so join is what starts each one. The next job does not
            // begin until the current insert finishes.
            channel.consumeEach { it.join() }
        }
    }
}
