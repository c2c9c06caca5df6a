package com.quavatix.usagemonitor.android.core

/** Observer that is told to run when what it watches has changed (legal documents). */
interface Task {
    fun execute()
}
