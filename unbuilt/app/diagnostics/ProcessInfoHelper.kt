/*
 * Builds c_2 values through c_2's builder from a process name, pid, importance and default-process
 * flag. getSameUidProcesses lists each running process that shares this app's uid and flags the
 * one named after applicationInfo.processName. getCurrentProcessInfo picks an entry from that list
 * or builds a fallback for the calling process.
 */
package app.diagnostics

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import z6.F_2.e_2.d_2.a_2.c_2

/**
 * Resolves process identity for reporting.
 */
object ProcessInfoHelper {

    /**
     * Same as buildProcessInfo with defaultProcess fixed to false.
     */
    fun createProcessInfo(processName: String, pid: Int, importance: Int): c_2 =
        buildProcessInfo(processName, pid, importance, defaultProcess = false)

    /**
     * Pid and importance default to 0 when omitted.
     */
    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        defaultProcess: Boolean = false
    ): c_2 =
        c_2.a()
            .e(processName)
            .d(pid)
            .c(importance)
            .b(defaultProcess)
            .a()

    fun getSameUidProcesses(context: Context): List<c_2> {
        val processInfo = context.applicationInfo
        val uid = processInfo.uid
        val basePackageName = processInfo.processName

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list yields an empty list rather than an
        // exception.
        val runningAppProcesses = activityManager?.runningAppProcesses.orEmpty()

        return runningAppProcesses
            .filterNotNull()
            .filter { it.uid == uid }
            .map {
                buildProcessInfo(
                    it.processName,
                    it.pid,
                    it.importance,
                    it.processName == basePackageName
                )
            }
    }

    fun getCurrentProcessInfo(context: Context): c_2 {
        val currentPid = Process.myPid()

        // With no matching entry, a fallback is built from the current process name with
        // importance 0 and defaultProcess false.
        return getSameUidProcesses(context)
            .find { it.c() == currentPid }
            ?: buildProcessInfo(currentProcessName(), currentPid)
    }

    /**
     * API 33 and up reads Process.myProcessName, and API 28 to 32 reads
     * Application.getProcessName. Below API 28 no name source is used and an empty string results.
     */
    private fun currentProcessName(): String = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName() ?: ""
        else -> ""
    }
}
