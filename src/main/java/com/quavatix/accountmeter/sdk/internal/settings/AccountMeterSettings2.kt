package com.quavatix.accountmeter.sdk.internal.settings

import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class AccountMeterSettings2 : BaseSettings("rushsdk_AccountMeterSettings") {

    private val settingsRunner: Executor = ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, LinkedBlockingQueue(), ThreadFactory { r: Runnable ->
        Thread(r, "UMSettings updater")
    })

    fun updateSettings(token:String?) : Boolean {
        var result = false
        try {
            val fetchTask = SettingsFetchTask(this, token)
            result = fetchTask.call()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
